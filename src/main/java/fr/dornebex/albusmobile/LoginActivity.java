/*
 * Runs the login screen: on launch it decides whether the app version needs a fresh server check,
 * and on Connect it sends the typed credentials to the server or, with no connection, falls back
 * to the last stored login. Server replies for both login and version checks arrive in
 * CallFinishedEventOccured, which uses serverCallType to tell them apart, and forgotten-password
 * replies come back the same way. A successful login saves the credentials, clears old agenda
 * files for some login types, opens cabinet selection and moves stray session files into the
 * default cabinet's folder. tryCount caps how many times a null login reply is retried before
 * switching to the offline path.
 */
package fr.dornebex.albusmobile;

import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.CallServerTask;
import Models.CallServerTaskString;
import Models.CheckVersionModel;
import Models.ForgotPasswordModel;
import Models.LoginModel;
import Models.Objects.Cabinet;
import Models.Objects.ePasswordLostResult;
import Models.Results.GetVersionValidityResult;
import Models.Results.LoginResult;
import Models.Results.eAccessResult;
import Models.Results.eVersionValidity;
import Models.WebServiceCaller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class LoginActivity extends ActivityBase implements CallFinishedEventListener
{
	private enum eLoginActivityServerCallType
	{
		LoginCall,
		CheckVersionCall,
		LoadLocalitiesCall
	}

	private PreferenceHelper prefs;
	private LoginResult loginResult;
	private EditText txtLogin;
	/**
	 * Number of login requests sent since the last reset; it returns to 0 when a real server reply
	 * or version reply is handled, or when the retry limit is reached.
	 */
	private int tryCount;
	/**
	 * At most three server attempts per Connect click: with tryCount at 0, 1 and 2 a request is
	 * sent, and at 3 the offline path is taken.
	 */
	private final int MAX_TRY_COUNT = 3;
	/**
	 * Set just before each request and read when the reply arrives, so only the most recent kind
	 * of call is tracked; a newer request overwrites it.
	 */
	private eLoginActivityServerCallType serverCallType;

	public String redirectUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.loginactivity_layout);

		tryCount = 0;
		prefs = new PreferenceHelper(this);
		// On a relogin the version check is skipped entirely and the screen goes straight to
		// filling in the fields.
		if(!IsRelogin)
		{
			DateTime lastVersionValidityCheckingDate = prefs.getLastVersionValidityCheckingDate();
			DateTime now = DateTime.now();

			// Whole days since the last remote check; for example a check 30 hours ago gives 1, so
			// the cached values are no longer reused.
			int days = Days.daysBetween(lastVersionValidityCheckingDate, now).getDays();

			// Cached validity is reused within a day, except for an end-of-life version, which
			// forces a server check on every launch.
			if(days < 1 && prefs.getVersionValidity() != eVersionValidity.VersionEndOfLife)
			{
				GetVersionValidityResult result = new GetVersionValidityResult();
				result.setResult(eAccessResult.SUCCESS);
				result.setValidityMessage(prefs.getVersionValidityMessage());
				result.setVersionAndroidMarketUrl(prefs.getVersionUpdateLink());
				result.setVersionValidity(prefs.getVersionValidity());

				// Goes through the same handler as a server reply, so the cached message and
				// update button appear exactly as after a live check.
				this.CheckVersionResult(result);
			}
			else
			{
				Helper.ShowWaitingMessage(LoginActivity.this, "Initialisation...");
				serverCallType = eLoginActivityServerCallType.CheckVersionCall;
				new CheckVersionModel(this, this).StartLoadVersion();
				// The check date is written as soon as the request is sent, not when the reply
				// comes back.
				prefs.setLastVersionValidityCheckingDate(now);
			}
		}

		TextView lblVersion = (TextView)findViewById(R.id.LoginAct_LblVersion);
		lblVersion.setText("Version : "+Helper.GetApplicationVersion(this));

		txtLogin = (EditText)findViewById(R.id.LoginAct_txtUserName);
		// The login field is filled only when the settings keep the connection id; the password is
		// filled separately, depending on whether the stored one is still valid.
		if(prefs.getRetainsConnectionId())
			txtLogin.setText(prefs.getConnectionId());

		if(prefs.isPasswordValidNow()) {
			EditText txtPassword = (EditText)findViewById(R.id.LoginAct_txtPassword);
			txtPassword.setText(prefs.getPassword());
		}
	}

	@Override
	protected void onRelogin() {
	}

	// Lorsqu'on clique sur le bouton 'Connexion'
	public void onConnectBtClick(View btConnect)
	{
		HideKeyBoard(txtLogin);
		// Without a connection no request is made and no waiting message is shown; the offline
		// path also rebuilds the web service caller first.
		if (Helper.CheckInternetConnectionWithoutMessage(this, false)) {
			Helper.ShowWaitingMessage(LoginActivity.this, "Connexion en cours...");
			Login(this.redirectUrl);
		}
		else
			disconnectedLogin(true);
	}
	
	private String inputLogin() {
		EditText txtUserName = (EditText)findViewById(R.id.LoginAct_txtUserName);
		return txtUserName.getText().toString();
	}
	
	private String inputPassword() {
		EditText txtPassword = (EditText)findViewById(R.id.LoginAct_txtPassword);
		return txtPassword.getText().toString();
	}

	// Appel au service distant d'authentification de l'utilisateur
	private void Login() {
		Login(null);
	}

	// Appel au service distant d'authentification de l'utilisateur
	private void Login(String redirectUrl) {
		// Each call sends one request and counts it; once three have been sent, the counter is
		// reset and the offline login is tried instead.
		if(tryCount < MAX_TRY_COUNT)
		{
			LoginModel model = new LoginModel(this, this);
			serverCallType = eLoginActivityServerCallType.LoginCall;
			model.Authenticate(inputLogin(), inputPassword(), redirectUrl);
			// The counter rises after the request is started, so a null reply handled later sees
			// the updated value and retries through Login().
			tryCount ++;
		}
		else
		{
			// Reset here so that the next Connect click gets three fresh attempts.
			tryCount = 0;
			Helper.HideWaitingMessage();
			disconnectedLogin(false);
		}
	}

	private void disconnectedLogin(boolean testConnectionAddress)
	{
		if(testConnectionAddress){
			// The shared caller is rebuilt from the stored connection address; a failure is only
			// logged, and the offline check below still runs.
			WebServiceCaller.ResetInstance();
			// on essaie de joindre le serveur avec l'adresse stockée dans les préférences
			try {
				WebServiceCaller.BuildInstance(Helper.GetConnectionAddress(this));
			} catch (Exception e) {
				Log.d(getString(R.string.app_name), String.valueOf(e.getMessage()));
			}
		}

		// Si la connexion au serveur est impossible on propose à l'utilisateur de basculer en mode déconnecté si ce mode est paramétré et que les identifiant de sont ceux sauvegardés
		if(prefs.getRetainsConnectionId()) 
		{
			// Offline mode needs the typed login and password to match the stored pair exactly, as
			// well as a stored login result that names a default cabinet.
			if (prefs.getPassword().equals(inputPassword()) && prefs.getConnectionId().equals(inputLogin())) 
			{
				loginResult = prefs.getLoginResult();
				if (loginResult == null || loginResult.getDefaultCabinetId() == null) {
					Helper.ShowMessage(this, "Connnexion", "La connexion a échoué. Pour travailler en mode déconnecté, vous devez vous connecter une première fois à l'application avec une connexion internet valide.");
				} else
					TreatLoginCallResult(loginResult, false);
			} 
			else 
			{
				Helper.ShowMessage(this, "Connnexion", "La connexion a échoué. Le mode déconnecté n'est utilisable qu'avec les identifiants utilisés lors de votre dernière connexion.");
			}
		}
		else
		{
			Helper.ShowMessage(this,"Connnexion","La connexion a échoué. Pour travailler en mode déconnecté, votre identifiant de connexion et votre mot de passe doivent être retenus. Ce paramétrage peut être réalisé depuis l'écran des réglages.");
		}
	}

	// Lorsque le service distant a renvoyé une réponse on lance le traitement du résultat
	public void CallFinishedEventOccured(CallFinishedEvent event) {
		// Login and version replies come from CallServerTask, while the forgotten-password reply
		// comes from CallServerTaskString; any other source just hides the waiting message.
		if (event.getSource() instanceof CallServerTask)
		{
			String serviceMethodName = ((CallServerTask)event.getSource()).getMethodName();
			if ((serviceMethodName.equals("Login")) || serviceMethodName.equals("GetVersionValidity"))
			{
				// The method name alone does not choose the branch; serverCallType, set when the
				// request was sent, decides how the result is parsed.
				if (serverCallType == eLoginActivityServerCallType.LoginCall) // Si c'est la réponse au clic sur le bouton se connecter
				{
					// The reply is handed over raw as JSON; a null LoginResult makes
					// TreatLoginCallResult retry.
					loginResult = LoginResult.BuildFromJSONObject((JSONObject) event.getResult());
					TreatLoginCallResult(loginResult, true); 
				} 
				else if (serverCallType == eLoginActivityServerCallType.CheckVersionCall) // Si c'est une réponce au chargement de l'activité
				{
					Helper.HideWaitingMessage();
					// A version reply also resets the login counter.
					tryCount = 0;
					CheckVersionResult((GetVersionValidityResult)event.getResult());
				}
				// Si c'est une réponse inconnue
					else
				{
					Helper.HideWaitingMessage();
					Log.d("ERROR", "la valeur de l'enum eLoginActivityServerCallType n'est pas prise en charge : " + serverCallType);
				}
			}
		}
		else if (event.getSource() instanceof CallServerTaskString) {
			String serviceMethodName = ((CallServerTaskString)event.getSource()).getMethodName();
			if ((serviceMethodName.equals("password_lost.aspx"))) {
				// s'il n'y a pas de résultat c'est qu'il y a eu un problème
				if (event.getResult() == null) {
					// A null reply to the forgotten-password request gets its own message before
					// the waiting message is closed.
					Helper.ShowServerReturnNullMessage(this);
					Helper.HideWaitingMessage();
					return ;
				}
				// On traite le résultat
				try {
					// The reply is a numeric code; text that is not a number falls to the catch
					// below and shows the generic error.
					int response = Integer.parseInt(event.getResult().toString());

					// Codes that match none of these constants show no message, though the waiting
					// message is still closed.
					if (response == ePasswordLostResult.Success) {
						Helper.ShowMessage(this, "Félicitations", "Nous vous avons envoyé un email contenant votre mot de passe !");
					} else if (response == ePasswordLostResult.ArdAccount) {
						if (Helper.isConvilog)
							Helper.ShowMessage(this, "Compte "+getString(R.string.serverName), "Votre identifiant est rattaché à un compte "+getString(R.string.serverName)+". Veuillez utiliser le logiciel " + getString(R.string.serverName) + " pour retrouver votre mot de passe.");
						else
							Helper.ShowMessage(this, "Compte Albus", "Votre identifiant est rattaché à un compte Albus. Veuillez utiliser le logiciel Albus pour retrouver votre mot de passe.");
					} else if (response == ePasswordLostResult.EmailNotRegistered) {
						Helper.ShowMessage(this, "Erreur", "Cet identifiant n'est rattaché à aucun compte "+getString(R.string.companyName)+". Veuillez vérifier votre saisie ou essayer un autre identifiant.");
					} else if (response == ePasswordLostResult.InvalidInput) {
						Helper.ShowMessage(this, "Erreur", "Cet identifiant n'est pas valide. Si le problème persiste, veuillez contacter l'assistance.");
					} else if (response == ePasswordLostResult.Error) {
						Helper.ShowMessage(this, "Erreur", "Une erreur inconnue est survenue. Si le problème persiste, veuillez contacter l'assistance.");
					}
				} catch (Exception e) {
					Helper.ShowMessage(this, "Erreur", "Une erreur inconnue est survenue. Si le problème persiste, veuillez contacter l'assistance.");
				}
				Helper.HideWaitingMessage();
			} else
				Helper.HideWaitingMessage();
		}
		else
			Helper.HideWaitingMessage();
	}

	// Traitement du résultat renvoyé par l'appel au service d'authentification
	private void TreatLoginCallResult(LoginResult loginResult, boolean fromServerCall) {
		// Si le loginResult est nul c'est que l'on va vers le deuxième essai.
		if (loginResult == null) {
			Login();
			return;
		}

		// Only a live reply closes the waiting message and resets the counter; the stored result
		// used offline leaves both alone.
		if (fromServerCall) {
			Helper.HideWaitingMessage();
			tryCount = 0;
		}

		// The appointments filter is cleared on every login that gets here, before access is
		// checked.
		prefs.removeAppointmentsFilter();

		Log.d("INFO", "Login type : " + loginResult.getLoginType());

		// Si le résultat du loginResult est correct et que le client est autorisé à utiliser l'application
		// Alors on termine la connexion quel que soit le type de login
		if (TreatAccessResult(loginResult, true)) {
			// On mémorise le resultat de ce loginResult si on provient du serveur et pas de réinitialisation
			if (fromServerCall && !IsRelogin)
			{
				// Only a fresh server result is stored, and not on a relogin; this stored copy is
				// what the offline path reads later.
				prefs.setLoginResult(loginResult);
			}
			// Runs before FinishConnection for every accepted login; it deletes files only for
			// login types 0 and 3.
			ClearAgendaHistoryIfNeeded(loginResult.getLoginType());
			// Every login type, including ones not listed, ends in FinishConnection; the branches
			// differ only in the log line for unknown types.
			if (loginResult.getLoginType() == 1) {
				FinishConnection(); 
			}
			else if(loginResult.getLoginType() == 0 || loginResult.getLoginType() == 3) {
				FinishConnection();
			}
			else {
				Log.d(getString(R.string.app_name), String.format("Le type de login %d n'est pas supporté", loginResult.getLoginType()));
				FinishConnection();
			}
		}
	}

	/**
	 * Opens cabinet selection with the cabinet to load, so that screen can load it directly
	 * instead of listing all cabinets.
	 */
	private void ShowSelectCabinetActivity(String cabinetIdToLoad) {
		Intent selectCabinetActIntent = new Intent(this, SelectCabinetActivity.class);
		selectCabinetActIntent.putExtra(SelectCabinetActivity.CabinetIdToLoad, cabinetIdToLoad);
		selectCabinetActIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(selectCabinetActIntent);
	}

	private void FinishConnection()
	{
		// Enregistrement de l'identifiant et du mot de passe passés en paramêtres
		SaveLoginPassword();

		Cabinet[] cabinets = loginResult.getCabinets();
		if(cabinets == null)
		{
			Helper.ShowMessage(this, "Erreur interne", "Le loginResult ne contient pas de cabinet.");
		}
		else
		{
			// With one cabinet it is opened directly; with several, a relogin reopens the stored
			// cabinet and a normal login lets the user choose from the list.
			switch (cabinets.length) {
				case 0:
					Helper.ShowMessage(this, "Erreur interne", "Le nombre de cabinets ne peut valoir 0.");
					break;
				case 1:
					ShowSelectCabinetActivity(cabinets[0].getKey());
					break;
				default:
					if (IsRelogin) // Si on revient sur l'activité via une réinitialisation
					{
						// on recharge directement le cabinet mémorisé dans les préférences
						ShowSelectCabinetActivity(prefs.getCabinetId());
					} else {
						// on affiche la liste des cabinets pour que l'utilisateur puisse choisir celui a afficher
						Intent selectCabinetActIntent = new Intent(this, SelectCabinetActivity.class);
						startActivity(selectCabinetActIntent);
					}
					break;
			}
		}
		// When the folder named after the default cabinet does not exist yet, it is created and
		// everything else in the session folder is moved into it, so that older flat session data
		// ends up under that cabinet.
		if (loginResult.getDefaultCabinetId() != null) {
			// si le système de fichier est stocké dans le dossier de session parent, il faut le déplacer dans le dossier du cabinet par défaut
			String superSessionPath = Helper.GetSessionFolderPath(this);
			String cabinetSessionPath = superSessionPath+"/"+loginResult.getDefaultCabinetId();
			// An existing cabinet folder means the move already happened, so it is not repeated on
			// later logins.
			if (!Helper.FileExists(this, cabinetSessionPath, true)) {
				try {
					File cabinetSessionDir = new File(cabinetSessionPath);
					// If the folder cannot be created nothing is moved and a generic error is
					// shown.
					if (cabinetSessionDir.mkdir()) {
						// on déplace tous les dossiers autre que ceux du cabinet par défaut dans le dossier du cabinet par défaut
						File superSessionDir = new File(superSessionPath);
						// The default cabinet's own folder is skipped by name so that it is never
						// moved into itself.
						for (File f : superSessionDir.listFiles()) {
							if (!f.getName().equals(loginResult.getDefaultCabinetId()))
								if(f.isDirectory())
									FileUtils.moveDirectoryToDirectory(f, cabinetSessionDir, false);
								else
									FileUtils.moveFileToDirectory(f, cabinetSessionDir, false);
						}
					} else {
						Helper.ShowErrorMessage(this);
					}
				} catch (IOException e) {
					// If one move throws, the items already moved stay in the cabinet folder and
					// the rest stay where they were.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Supprime les fichiers contenant l'historique de l'agenda si nécessaire
	 */
	private void ClearAgendaHistoryIfNeeded(int loginType) {
		// Pour les types de login 0 et 3, on supprime les fichiers plus anciens que la durée de conservation de l'historique
		if (loginType == 0 || loginType == 3) {
			// For example, with a retention of 30 days a file named for a day 31 days ago is
			// deleted, while one from exactly 30 days ago is kept.
			DateTime now = DateTime.now();
			// Les fichiers de chaque jour sont écrits dans le dossier de leur cabinet, sous le dossier de session
			Collection<File> files = FileUtils.listFiles(new File(Helper.GetSessionFolderPath(this)),
					FileFilterUtils.suffixFileFilter(".agendaalbusmobile.json", IOCase.INSENSITIVE), TrueFileFilter.INSTANCE);

			// File names are expected to start with their day as ddMMyyyy, for example 03052020
			// for 3 May 2020, which is why the first eight characters are parsed.
			final DateTimeFormatter fmt = DateTimeFormat.forPattern("ddMMyyyy");
			// Files are found in every subfolder of the session folder, so each cabinet's history
			// is checked.
			if (files != null) {
				for (File f : files) {
					DateTime dateDuFichier = DateTime.parse(f.getName().substring(0, 8), fmt);
					// on lit le nombre de jours que l'on doit conserver l'historique
					int daysToConserveHistory = Helper.getDaysToConserveHistory(this);
					if (Days.daysBetween(dateDuFichier, now).getDays() > daysToConserveHistory) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Stores the result first, so a cached result is written back unchanged, and then adjusts the
	 * screen: nothing for a valid version, a message and update button for end of life, and a
	 * hidden login form for a disapproved version.
	 */
	private void CheckVersionResult(GetVersionValidityResult result) {
		// On stocke la validité
		prefs.setVersionProperties(result);

		if(result.getVersionValidity() == eVersionValidity.VersionValide) {
			// on ne fait rien on continue
		} else if(result.getVersionValidity() == eVersionValidity.VersionEndOfLife) {
			// On affiche un message mais la suite de l'activité se fera normalement
			Helper.ShowMessage(this, "Mise à jour", result.getValidityMessage());
			// The update button is shown but Connect stays usable, so an end-of-life version can
			// still log in.
			Button btConnect = (Button)findViewById(R.id.btUpdate);
			btConnect.setVisibility(View.VISIBLE);
		} else if(result.getVersionValidity() == eVersionValidity.VersionDisaproved) {
			// On affiche un message, et on désactive la saisie
			Helper.ShowMessage(this, "Mise à jour", result.getValidityMessage());
			// Hiding Connect and the login box blocks sign-in entirely; the update button then
			// opens the stored update link.
			Button btConnect = (Button)findViewById(R.id.btConnect);
			btConnect.setVisibility(View.INVISIBLE);
			btConnect = (Button)findViewById(R.id.btUpdate);
			btConnect.setVisibility(View.VISIBLE);
			LinearLayout layBox = (LinearLayout)findViewById(R.id.loginActLoginInfosLinearLayout);
			layBox.setVisibility(View.INVISIBLE);
		} else {
			Log.d("ERROR", "la valeur de l'enum eVersionValidity n'est pas prise en charge : " + result.getVersionValidity());
		}
	}
	
	// Lorsqu'on demande la création d'un compte AlbusMobile
	public void onLnkButtonCreateAccountClicked(View view) {
		// si le terminal est connecté à internet on continue
		if (Helper.CheckInternetConnection(this, false))
			startActivity(new Intent(this, fr.dornebex.albusmobile.CreateAccountStep1Activity.class));
	}

	public void onLnkButtonForgotPasswordClicked(View lnkbtOublieMotDePasse) {
		showForgotPasswordAlert();
	}
	
	/**
	 * The dialog reopens itself when the entered id is blank, and its reply is handled by
	 * CallFinishedEventOccured under the password_lost.aspx method name.
	 */
	private void showForgotPasswordAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("votre identifiant");
		alert.setMessage("Veuillez saisir votre identifiant de connexion");
		
		// Set an EditText view to get user input
		final EditText inputIdCompte = new EditText(this);
		inputIdCompte.setTextColor(Color.BLACK);
		// Prefills the id from the login field when the user has already typed one.
		if (!StringHelper.stringIsNullOrEmpty(txtLogin.getText().toString()))
			inputIdCompte.setText(txtLogin.getText().toString());
		alert.setView(inputIdCompte);

		alert.setPositiveButton("Continuer", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  String id = inputIdCompte.getText().toString();
			  if (StringHelper.stringIsNullOrWhiteSpace(id))
				  showForgotPasswordAlert();
			  else {
				  // Nothing is sent without a connection, and no waiting message is shown.
				  if (Helper.CheckInternetConnection(LoginActivity.this, false)) {
					  Helper.ShowWaitingMessage(LoginActivity.this, "Envoi de la demande...");
					  new ForgotPasswordModel(LoginActivity.this, LoginActivity.this).PasswordLost(id);
				  }
			  }
		  }
		});

		// A null listener means Retour just closes the dialog.
		alert.setNegativeButton("Retour", null);

		alert.show();
	}
	
	/**
	 * Called only after an accepted login, so the stored pair is the one the offline mode compares
	 * against.
	 */
	private void SaveLoginPassword() {
		prefs.setConnectionId(((EditText)findViewById(R.id.LoginAct_txtUserName)).getText().toString());
		prefs.setPassword(((EditText)findViewById(R.id.LoginAct_txtPassword)).getText().toString());
		prefs.refreshLastUsingAppDate();
	}
	
	public void onBtUpdateClicked(View btUpdate) {
		// Uses the update link stored with the last version result, whether it came from the
		// server or the cache.
		Intent playMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getVersionUpdateLink()));
		startActivity(playMarket);
	}
}
