/*
 * Base for the account-creation steps: each step stores its answers through setters backed by
 * static fields, so values written on one step screen stay visible to the later ones.
 * sendCreateAccountRequest posts all of them to the registration service. The request runs as an
 * asynchronous server task with this activity as its listener, and CallFinishedEventOccured then
 * hides the waiting message and turns the returned code into a success dialog or an error message.
 */
package fr.dornebex.albusmobile;

import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.CallServerTaskString;
import Models.Objects.eRegistrationResult;
import Models.WebServiceCaller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.HashMap;
import java.util.Map;

public class CreateAccountActivityBase extends ActivityBase implements CallFinishedEventListener {


	/*
	 * ******************************************* METHODES ********************************************
	 */

	@Override
	protected void onRelogin() {

	}

	/**
	 * Static like the other Client fields, so the value outlives the step activity that set it and
	 * is shared by every instance of the subclasses.
	 */
	private static String ClientType;

	public String getClientType() {
		return ClientType;
	}

	public void setClientType(String value) {
		ClientType = value;
	}


	private static String ClientFirstName;

	public String getClientFirstName() {
		return ClientFirstName;
	}

	public void setClientFirstName(String value) {
		ClientFirstName = value;
	}


	private static String ClientLastName;

	public String getClientLastName() {
		return ClientLastName;
	}

	public void setClientLastName(String value) {
		ClientLastName = value;
	}


	private static String ClientPhone;

	public String getClientPhone() {
		return ClientPhone;
	}

	public void setClientPhone(String value) {
		ClientPhone = value;
	}


	private static String ClientCabinetSize;

	public String getClientCabinetSize() {
		return ClientCabinetSize;
	}

	public void setClientCabinetSize(String value) {
		ClientCabinetSize = value;
	}
	
	
	private static String ClientEmail;

	public String getClientEmail() {
		return ClientEmail;
	}

	public void setClientEmail(String value) {
		ClientEmail = value;
	}


	private static String ClientPassword;

	public String getClientPassword() {
		return ClientPassword;
	}

	public void setClientPassword(String value) {
		ClientPassword = value;
	}


	/**
	 * Sends whatever the static fields hold at call time, so it must run after the steps have
	 * filled them; a field that was never set puts null into the map.
	 */
	public void sendCreateAccountRequest(){
		try {

			// Annonce l'attente
			Helper.ShowWaitingMessage(CreateAccountActivityBase.this, "Création du compte...");

			// Envoi de la demande
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("_name", getClientLastName());
			postData.put("_firstName", getClientFirstName());
			postData.put("_phone", getClientPhone());
			postData.put("_email", getClientEmail());
			postData.put("_password", getClientPassword());
			postData.put("_infCount", getClientCabinetSize());
			postData.put("_customerType", getClientType());

			// The shared caller is reset and rebuilt on the registration address, so this request
			// goes there and not to a server configured earlier.
			WebServiceCaller.ResetInstance();
			WebServiceCaller.BuildInstance(Helper.GetRegistrationAddress(CreateAccountActivityBase.this));
			CallServerTaskString callServerTaskString = new CallServerTaskString("register.aspx", postData);
			callServerTaskString.addMyEventListener(CreateAccountActivityBase.this);
			// Runs asynchronously: the waiting message stays up until CallFinishedEventOccured, or
			// is hidden at once if setting up the call throws.
			callServerTaskString.execute(WebServiceCaller.getInstance());

		} catch (Exception ex) {
			Helper.HideWaitingMessage();
			Helper.ShowException(ex, CreateAccountActivityBase.this);
		}
	}

	
	@Override
	public void CallFinishedEventOccured(CallFinishedEvent eventObj) throws Exception {

		Helper.HideWaitingMessage();

		// A null result means the server returned nothing.
		if(eventObj.getResult() == null) Helper.ShowServerReturnNullMessage(CreateAccountActivityBase.this);
		else{
			try {
				// The body is expected to be an integer code; a non-numeric body throws here and
				// ends in the generic error message.
				int result = Integer.parseInt(eventObj.getResult().toString());

				if (result == eRegistrationResult.Success) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccountActivityBase.this);
					// The dialog cannot be dismissed with the back button; only Ok leaves it.
					builder.setTitle("Félicitations").setMessage("N'oubliez pas de consulter vos mails pour valider votre inscription.").setCancelable(false)
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Intent loginIntent = new Intent(CreateAccountActivityBase.this, LoginActivity.class);
							// CLEAR_TOP returns to an existing login screen in the task and
							// removes the step screens stacked above it.
							loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(loginIntent);
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else if (result == eRegistrationResult.InvalidInput)
					Helper.ShowMessage(CreateAccountActivityBase.this, "Erreur", "Il y a eu une erreur de saisie. Vérifiez que les champs ont été correctement remplis.");
				else if (result == eRegistrationResult.LoginAlreadyUsed)
					Helper.ShowMessage(CreateAccountActivityBase.this, "Erreur", "Cette adresse email est déjà utilisée. Renseignez-en une autre, ou récupérez votre mot de passe depuis la page de connexion.");
				else if (result == eRegistrationResult.Error)
					Helper.ShowErrorMessage(CreateAccountActivityBase.this);
				else
					Helper.ShowErrorMessage(CreateAccountActivityBase.this);

			} catch (Exception ex) {
				Helper.ShowErrorMessage(CreateAccountActivityBase.this);
			}
		}
	}
}
