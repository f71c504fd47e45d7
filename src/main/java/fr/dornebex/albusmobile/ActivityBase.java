/*
 * Base for the app's activities. It reports each start and stop to analytics. On each resume it
 * compares the stored last-use time with now and opens the login screen once the configured
 * retention period has passed. The static IsRelogin flag, shared by all activities, carries that
 * login request to the next resume of a non-login activity, where the subclass's onRelogin runs.
 * It also provides helpers for a confirmed phone call, for turning server access and update
 * results into messages, and for hiding the keyboard.
 */
package fr.dornebex.albusmobile;

import Models.Results.ResultBase;
import Models.Results.UpdateResultBase;
import Models.Results.eUpdateResult;
import Models.WebServiceCaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.google.analytics.tracking.android.EasyTracker;

import fr.dornebex.albusmobile.Helpers.Helper;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class ActivityBase extends Activity
{
	/**
	 * Static, so it is shared by every activity and outlives any single instance. It is null until
	 * the first onCreate sets it to false, which happens before any onResume unboxes it.
	 */
	public static Boolean IsRelogin;
	
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(IsRelogin == null)
			IsRelogin = false;
		
		// Must come before any setContentView; subclasses set their layout only after calling
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		//L'activité de login n'effectue jamais le traitement ci-dessous
		if(!(this instanceof LoginActivity))
		{
			// A login was requested earlier, so this resume is the return from the login screen:
			// clear the flag and let the subclass reload its data.
			if(IsRelogin)
			{
				IsRelogin = false;
				onRelogin();
			}
			else
			{
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				// The default date lies far in the past, so on a first run any timed retention
				// setting exceeds its period and opens the login screen.
				String lastUsingAppDateText = settings.getString("lastUsingAppDate", "01/01/1972 00:00");
				DateTime now = DateTime.now();
				DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
				DateTime lastUsingAppDate = DateTime.parse(lastUsingAppDateText, dateFormatter);
				// Whole hours, truncated: last use 10:00 and now 10:59 gives 0, so OneHour does
				// not trigger, while 11:00 gives 1 and triggers it. Stored times keep only
				// minutes.
				int hoursBetweenDates = Hours.hoursBetween(lastUsingAppDate, now).getHours(); 		
				
				Intent loginIntent = new Intent(this, LoginActivity.class);
				
				eRetainPasswordLength retainPasswordLength = Helper.AppParamsRetainPassword(this);
				switch(retainPasswordLength)
				{
					// These two settings never trigger a login from here.
					case Never :
					case Always :
						break;
					case OneHour :
						if(hoursBetweenDates >= 1)
						{
							IsRelogin = true;
							startActivity(loginIntent);
						}
						break;
					case FourHours :
						if(hoursBetweenDates >= 4)
						{
							IsRelogin = true;
							startActivity(loginIntent);
						}
						break;
					case TwelveHours :
						if(hoursBetweenDates >= 12)
						{
							IsRelogin = true;
							startActivity(loginIntent);
						}
						break;
					// Unknown settings are only logged; no login is forced.
					default :
						Log.d("Erreur", "La valeur de l'enum eRetainPasswordLength n'est pas prise en charge : " + retainPasswordLength); 
						break;
				}
				
				//MAJ de la date de dernière utilisation dans les préférences de l'utilisateur
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("lastUsingAppDate", DateTime.now().toString("dd/MM/yyyy HH:mm"));
				// Not when this resume has just asked for a login: the idle time must stay for it.
				if(!IsRelogin)
					editor.commit();
			}
		}
	}
	
	protected abstract void onRelogin();
	
	/**
	 * Read by the dialog's Yes listener when it is clicked. A second MakeCall before answering
	 * replaces it, so the open dialog would dial the newer number.
	 */
	private String numberToCall;
	
	protected void MakeCall(String number)
	{
		//Le PackageManager permet de vérifier si le téléphone supporte les appels téléphoniques
		PackageManager manager = this.getPackageManager();			
		if (manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
		{
			numberToCall = number;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("Souhaitez-vous appeler le " + numberToCall + " ?");

			builder.setPositiveButton("Oui", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String phoneNumber = "tel:" + numberToCall;     
					// ACTION_CALL dials at once without showing the dialer, which Android allows
					// only with the CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));         
					startActivity(callIntent);
				}
			});
			
			builder.setNegativeButton("Non", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
						dialog.dismiss();				
				}
			});

			builder.create().show();
		}
		else
		{
			//L'appareil ne supporte pas les appels téléphoniques
			Helper.ShowMessage(this, "Appels téléphoniques", "Votre appareil ne peux pas passer d'appels téléphoniques");
		}
	}
	
	/**
	 * Returns true only on SUCCESS. The three known conflict codes show a message and return
	 * false. Any other value throws, leaving it to the caller.
	 */
	protected boolean TreatUpdateResult(UpdateResultBase result) throws Exception
	{
		/* Traitement du résultat selon l'enum retourné par le serveur
		 * pour les enregistrements
		 */
		if(result.getUpdateResult() == eUpdateResult.SUCCESS)
			//Le traitement s'est passé sans erreur
			return true;
		else if(result.getUpdateResult() == eUpdateResult.SERVERDATACHANGED)
		{
			//Les données ont été modifiées depuis que l'utilisateur les a téléchargées
			Helper.ShowMessage(ActivityBase.this, "Accès concurentiel", "Les données que vous tentez de modifier ont été modifiées par un autre utilisateur. Cliquez sur OK pour les recharger.");
		}
		else if(result.getUpdateResult() == eUpdateResult.NOTFOUND)
		{
			//Les données n'ont pas été trouvées
			Helper.ShowMessage(ActivityBase.this, "Accès concurentiel", "Les données que vous tentez de modifier n'existent plus sur le serveur. Pour les recréer, cliquez sur OK puis sur 'Enregistrer'.");
		}
		else if(result.getUpdateResult() == eUpdateResult.ALREADYLOCKED)
		{
			//Les données sont verouillées par un autre utilisateur
			Helper.ShowMessage(ActivityBase.this, "Accès concurentiel", "Les données n'ont pas pu être enregistrées car elles sont verouillées. Merci de réessayer dans quelques secondes.");
		}
		else
		{
			//Le résultat n'est pas pris en charge
			throw new Exception("La valeur de l'enum n'est pas gérée");
		}
		
		return false;
	}
	
	/**
	 * A null result shows a message; only SUCCESS returns true, and every other code acts or
	 * informs and returns false. isLoginActivity changes what LOGIN_REQUIRED means: wrong
	 * credentials on the login screen, an expired session elsewhere.
	 */
	protected boolean TreatAccessResult(ResultBase result, boolean isLoginActivity)
	{
		//Erreur null
		if(result == null)
		{
			Helper.ShowServerReturnNullMessage(ActivityBase.this);
			return false;
		}
		
		//Le résultat traité n'est pas null
		try
		{
			// A null code makes the switch throw a NullPointerException. It is caught below like
			// the unhandled-value exception, so both end up as a log line and false.
			switch(result.getResult())
			{
				case SUCCESS :
					return true;	
				case MAINTENANCE :
					Helper.ShowMessage(ActivityBase.this, "Erreur", "Action impossible car le serveur est en maintenance quelques instants");
					return false;
				case LOGIN_REQUIRED :
					if(!isLoginActivity)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("Vous devez vous reconnecter pour effectuer cette action car le délai d'inactivité est dépassé.");
						builder.setPositiveButton("Se connecter", new OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Set before starting the login screen, so returning to this
								// activity runs onRelogin.
								IsRelogin = true;
								Intent loginIntent = new Intent(ActivityBase.this, LoginActivity.class);
								startActivity(loginIntent);
							}
						});
						builder.setNegativeButton("Annuler", new OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else
						Helper.ShowMessage(ActivityBase.this, "Erreur", "L'identifiant ou le mot de passe que vous avez saisi est incorrect");
					return false;
				case SERVER_ERROR :
					Helper.ShowMessage(ActivityBase.this, "Erreur", "Action impossible car une erreur s'est produite sur le serveur. Merci de réessayer dans quelques instants");
					return false;
				case REDIRECT :
					// Switches the server address, rebuilds the web service caller on the new
					// address, then lets the subclass reload. On the login screen the connect
					// action is replayed at once. Still returns false because the original request
					// was not served.
					if (result.getRedirectUrl() != null)
					{
						Helper.setServerAddress(result.getRedirectUrl());
						WebServiceCaller.ResetInstance();
						WebServiceCaller.BuildInstance(Helper.GetConnectionAddress(ActivityBase.this));
						onRelogin();
						
						if(this instanceof LoginActivity)
							((LoginActivity)this).onConnectBtClick(null);
					}
					else
					{
						Helper.ShowMessage(ActivityBase.this, "Erreur", "La nouvelle adresse utilisée pour contacter le serveur n'a pas été reçue. Merci de contacter notre service technique");
					}
					return false;
				case ALBUS_ACCOUNT_NOT_VALIDATED :
					Helper.ShowMessage(ActivityBase.this, "Erreur", "Vous n'avez pas validé votre compte. Nous venons de vous renvoyer un email de validation pour activer votre compte.");
					return false;
				default :
					throw new Exception("La valeur de l'énum eAccessResult n'est pas prise en charge : " + result);
			}
		}
		catch(Exception exc)
		{
			Log.d("Enum error", String.valueOf(exc.getMessage()));
		}
		
		return false;
	}
	
	protected void HideKeyBoard(View viewInFocus)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// viewInFocus must not be null, or the call to getWindowToken throws.
		imm.hideSoftInputFromWindow(viewInFocus.getWindowToken(), 0);
	}
}
