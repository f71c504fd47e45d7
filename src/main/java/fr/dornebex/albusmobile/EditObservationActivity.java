package fr.dornebex.albusmobile;

import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.Objects.Customer;
import Models.ObservationModel;
import Models.Results.UpdateCustomerObservationResult;
import Models.Results.eUpdateResult;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;

/**
 * Edits a customer's observation text. The save runs through ObservationModel, and
 * CallFinishedEventOccured receives the result.
 */
public class EditObservationActivity extends ActivityBase implements CallFinishedEventListener 
{
	private EditText txtObservation;
	private Customer customer;
	
	public static Customer CustomerToEdit;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A screen that the system recreates (after a configuration change the manifest does not
		// list, or in a restored process) has lost its hand-off, so it closes back to its caller.
		if (customer == null)
		{
			if (savedInstanceState == null)
				throw new NullPointerException("EditAgendaActivity.AppointementToEdit doit être renseigné");
			finish();
			return;
		}
		
		setContentView(R.layout.editobservationactivity_layout);
		
		((TextView)findViewById(R.id.editObservationActTextTitle)).setText(customer.getFullName());
		txtObservation = (EditText)findViewById(R.id.editObservationActTextObservation);
		txtObservation.setHint("Observations");
		if (customer.getObservation() != null)
			txtObservation.setText(customer.getObservation());	
	}

	/**
	 * The customer is taken in the constructor, before onCreate, which reads customer at once.
	 * CustomerToEdit must therefore be set before the activity is created, or onCreate throws.
	 * It is cleared right after the copy.
	 */
	public EditObservationActivity()
	{
		customer = CustomerToEdit;
		CustomerToEdit = null;
	}
	
	/*Buttons*/
	public void onBtSaveClicked(View view)
	{
		Helper.ShowWaitingMessage(this, "Enregistrement...");
		
		// The save sends both the customer's current stored observation and the edited text. When
		// the server reports SERVERDATACHANGED, it also returns its own value.
		new ObservationModel(this, this).StartSaveObservation(customer.getKey(), customer.getObservation(), txtObservation.getText().toString());
	}
	
	@Override
	public void CallFinishedEventOccured(CallFinishedEvent e)
	{
		UpdateCustomerObservationResult r;
	
		// The waiting message is hidden before any check. It disappears even when
		// TreatAccessResult returns false.
		Helper.HideWaitingMessage();
		
		r = (UpdateCustomerObservationResult)e.getResult();
		
		if (TreatAccessResult(r, false))
		{
			if (r.getQueryResult() == eUpdateResult.SUCCESS)
			{
				//Mise à jour du client
				customer.setObservation(r.getObservation());
				
				finish();

			}
			else if (r.getQueryResult() == eUpdateResult.SERVERDATACHANGED)
			{
				Helper.ShowMessage(this, "Accès concurentiel", "La valeur de l'observation a été modifiée par un autre utilisateur. Celle-ci a été chargée et vous pouvez maintenant la modifier.");
				
				// On a conflict, the screen stays open with the server's value loaded. The next
				// save then sends that value as the stored one.
				customer.setObservation(r.getObservation());
				txtObservation.setText(customer.getObservation());
			}
			else if (r.getQueryResult() == eUpdateResult.NOTFOUND)
			{
				// The screen stays open and neither the customer nor the text field is changed.
				Helper.ShowMessage(this, "Accès concurentiel", "La valeur de l'observation a été supprimée par un autre utilisateur.");
			}
			else if (r.getQueryResult() == eUpdateResult.ALREADYLOCKED)
			{
				Helper.ShowMessage(this, "Accès concurentiel", "Les données n'ont pas pu être enregistrées car elles sont verouillées. Merci de réessayer dans quelques secondes.");
			}
			else
			{
				// Any other result is only logged, and the screen stays open.
				Log.d("Erreur", "La valeur de l'énum eUpdateObservationQueryResult n'est pas gérée ! : " + r.getQueryResult());
			}
		}	
	}
	
	public void onBtCancelClicked(View view)
	{
		finish();
	}

	@Override
	protected void onRelogin() {}
}
