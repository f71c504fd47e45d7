/*
 * Shows the preference screen from settingsactivity_layout and keeps each summary in step with its
 * value: list preferences show the label of their entry, and the connection-id checkbox shows Oui
 * or Non. onCreate sets the first summaries and whether retainPassword is enabled, and wires the
 * transfers, clear-cache and about buttons. Between onResume and onPause the activity listens for
 * changes to shared preferences. onSharedPreferenceChanged updates the summaries, clears stored
 * credentials when retention is turned off, and calls PhotoSenderModel.startOrStop when the
 * sending mode changes. onPause unregisters the listener and finishes the activity, so leaving the
 * screen always closes it.
 */
package fr.dornebex.albusmobile;

import Models.PhotoSenderModel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.Helper;

public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener

{
	public static final String ConserveHistoryKey = "conserveHistory";
	public static final String AgendaSaveHistoryTime = "AgendaSaveHistoryTime";
	public static final String AboutButtonKey = "aboutButton";
	public static final String SeeTransfertsKey = "seeTransferts";
	public static final String ClearCacheButtonKey = "clearCacheButton";

	public static final String PhotoSendingModeKey = "PhotoSendingMode";
	public static final String PopupScanWithoutConnectivityAlreadyShown = "PopupScanWithoutConnectivityAlreadyShown";
	public static final String PopupPhotoWithoutConnectivityAlreadyShown = "PopupPhotoWithoutConnectivityAlreadyShown";
	public static final String ToolBoxDisclaimerAllreadyShowed = "ToolBoxDisclaimerAllreadyShowed";
	/**
	 * Last known retainPassword index; comparing it with the new value limits the information
	 * message to a change from 0 to a higher value.
	 */
	private int previousRetainPasswordValue;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
				
		// With readAgain false, defaults are written only if they were never set, so saved choices
		// are kept and the list values parsed below exist on a first launch.
		PreferenceManager.setDefaultValues(this, R.xml.settingsactivity_layout, false);
		addPreferencesFromResource(R.xml.settingsactivity_layout);

		Preference mainPref;

		mainPref = findPreference("retainConnectionId");
		if(((CheckBoxPreference)mainPref).isChecked())
			mainPref.setSummary("Oui");
		else
			mainPref.setSummary("Non");

		mainPref = findPreference("retainPassword");
		// List values are stored as index strings that select the matching label, for example "2"
		// gives getEntries()[2]; this holds only while the values run 0, 1, 2 in the order of the
		// entries.
		previousRetainPasswordValue = Integer.parseInt(((ListPreference)mainPref).getValue());
		mainPref.setSummary(((ListPreference)mainPref).getEntries()[previousRetainPasswordValue]);


		// The password choice can be edited only while the connection id is retained.
		mainPref = findPreference("retainConnectionId");
		if(((CheckBoxPreference)mainPref).isChecked())
			findPreference("retainPassword").setEnabled(true);
		else
			findPreference("retainPassword").setEnabled(false);

		mainPref = findPreference(ConserveHistoryKey);
		int valueIndex = Integer.parseInt(((ListPreference)mainPref).getValue());
		// Same index-to-label lookup as for retainPassword.
		mainPref.setSummary(((ListPreference)mainPref).getEntries()[valueIndex]);

		mainPref = findPreference(PhotoSendingModeKey);
		int valueIndexMode = Integer.parseInt(((ListPreference)mainPref).getValue());
		mainPref.setSummary(((ListPreference)mainPref).getEntries()[valueIndexMode]);

		Preference button = findPreference(SeeTransfertsKey);
		button.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(SettingsActivity.this,
						PhotoTransferActivity.class);
				SettingsActivity.this.startActivity(i);

				return true;
			}
		});

		button = findPreference(ClearCacheButtonKey);
		button.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				android.app.AlertDialog.Builder builder = new AlertDialog.Builder( SettingsActivity.this);

				builder.setTitle( "Attention");

				builder.setMessage( "Vider le cache signifie supprimer toutes les photos que vous avez pris avec l'application "+getString(R.string.app_name)+". Voulez-vous continuer ?");
				builder.setPositiveButton( "Oui", new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int which){
						try {
							// Exceptions from clearing the cache are shown to the user, and the
							// dialog just closes.
							AppContext.getAppContext().getCache().clear(SettingsActivity.this);
						} catch (Exception e) {
							Helper.ShowException(e, SettingsActivity.this);
						}
					}});
				// Non only dismisses the dialog; nothing is cleared.
				builder.setNegativeButton( "Non", new DialogInterface.OnClickListener() {
					@Override
					public void onClick (DialogInterface dialog, int which){										
					}
				});
				builder.show();
				return true;
			}
		});

		button = findPreference(AboutButtonKey);
		button.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(SettingsActivity.this,
						AboutActivity.class);
				SettingsActivity.this.startActivity(i);
				return true;
			}
		});
	}

	@Override
	protected void onPause(){
		// Unregistering here matches the registration in onResume, so changes are heard only while
		// the screen is in front.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Finishing on every pause keeps this screen out of the back stack once the user leaves
		// it, for example to open the transfers or about screen.
		finish();
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		Preference mainPref = findPreference(key);

		// Every checkbox key takes this branch, and each one turns retainPassword on or off.
		if (mainPref instanceof CheckBoxPreference)
		{
			Preference secondaryPref = findPreference("retainPassword");
			if(((CheckBoxPreference)mainPref).isChecked())
			{
				mainPref.setSummary("Oui");

				Helper.ShowMessage(this, "Information", "Le nom d'utilisateur sera enregistré lors de votre prochaine connexion");
				secondaryPref.setEnabled(true);
			}
			else
			{
				mainPref.setSummary("Non");
				// Unchecking removes the stored connection id and password, and resets
				// retainPassword to "0" through its list so that picking the previous value again
				// is a change.
				SharedPreferences.Editor prefEditor = mainPref.getEditor();
				prefEditor.remove("connectionId");
				secondaryPref.setEnabled(false);
				secondaryPref.setSummary(((ListPreference)secondaryPref).getEntries()[0]);
				((ListPreference)secondaryPref).setValue("0");
				prefEditor.remove("password");
				prefEditor.commit();
			}
		}
		else if (mainPref instanceof ListPreference)
		{
			if (key.equals("retainPassword"))
			{
				ListPreference list = (ListPreference)mainPref;
				int value = Integer.parseInt(list.getValue());
				CheckBoxPreference checkBox = (CheckBoxPreference)findPreference("retainConnectionId");

				// When the connection id is not retained, the summary shows the first entry,
				// whatever the stored value is.
				if (checkBox.isChecked())
					list.setSummary(list.getEntries()[value]);
				else
					list.setSummary(list.getEntries()[0]);

				// Example: going from 0 to 2 shows the message, going from 2 to 1 shows nothing,
				// and reaching 0 deletes the saved password.
				if (value > 0 && previousRetainPasswordValue == 0) {
					Helper.ShowMessage(this, "Information", "Le mot de passe sera enregistré lors de votre prochaine connexion");
				}
				else if (value == 0)
				{
					SharedPreferences.Editor prefEditor = mainPref.getEditor();
					prefEditor.remove("password");
					prefEditor.commit();
				}
				
				// Saved for the next comparison, whichever branch ran.
				previousRetainPasswordValue = value;
			}
			else if(key.equals(ConserveHistoryKey))
			{
				ListPreference list = (ListPreference)mainPref;
				int value = Integer.parseInt(list.getValue());
				list.setSummary(list.getEntries()[value]);
			}
			else if(key.equals(PhotoSendingModeKey))
			{
				ListPreference list = (ListPreference)mainPref;
				int value = Integer.parseInt(list.getValue());
				list.setSummary(list.getEntries()[value]);
				// The new mode is already stored and its summary updated when
				// PhotoSenderModel.startOrStop is called.
				PhotoSenderModel.startOrStop(this);
			}
		}
	}
}
