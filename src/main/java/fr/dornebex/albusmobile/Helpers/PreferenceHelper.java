/*
 * Wraps the app's default SharedPreferences with typed getters and setters for login state,
 * credentials, cached downloads, dates and UI choices. Single-value setters go through setString,
 * setInt and setBoolean; each opens its own editor and commits synchronously. setLoginResult and
 * setVersionProperties write several keys through one editor and one commit. Composite values are
 * flattened: LoginResult into the LoginResultKeys entries and rebuilt by getLoginResult, objects
 * as Gson JSON, enums by name or ordinal, and dates as formatted strings. isPasswordValidNow
 * combines the retention choice with the last-use time that refreshLastUsingAppDate records.
 */
package fr.dornebex.albusmobile.Helpers;

import Models.Objects.Cabinet;
import Models.Objects.Nurse;
import Models.Results.GetVersionValidityResult;
import Models.Results.LoginResult;
import Models.Results.eVersionValidity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import fr.dornebex.albusmobile.eRetainPasswordLength;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PreferenceHelper {
	/**
	 * These strings are the persisted key names; renaming one makes values already stored under it
	 * unreachable.
	 */
	public class Keys {
		public static final String RetainsConnectionIdKey = "retainConnectionId";
		public static final String ConnectionIdKey = "connectionId";
		public static final String RetainsPasswordKey = "retainPassword";
		public static final String PasswordKey = "password";
		public static final String AllPhotosSent = "AllPhotosSent";
		public static final String SavedMedicamentsKey = "SavedMedicaments";
		public static final String SavedMedicamentsDownloadDateKey = "SavedMedicamentsDownloadDate";
		public static final String ServeurBaseUrl = "ServeurBaseUrl";
		public static final String SelectedNurse = "selectednurse";
		public static final String SavedDispMedicKey = "SavedDispMedic";
		public static final String SavedDispMedicDownloadDateKey = "SavedDispMedicDownloadDate";
		public static final String AgendaFilterButtonSelected = "AgendaFilterButtonSelected";
		public static final String FirstLaunchV3_2_5Key = "FirstLaunchV3_2_5";
		public static final String IsAgendaActeValidationInfoShown = "isAgendaActeValidationInfoShown";
		public static final String LastCheckingVersionDateKey = "lastCheckingVersionDate";
		public static final String LastUsingAppDateKey = "lastUsingAppDate";
		public static final String IsFirstLaunchKey = "isFirstLaunch";
		public static final String VersionMessageKey = "versionMessage";
		public static final String VersionUpdateLnkKey = "versionUpdateLnk";
		public static final String VersionValidityKey = "versionValidity";
		public static final String UseExternalStorage = "UseExternalStorage";
	}
	
	/**
	 * Keys for the flattened LoginResult plus the cabinet and HpAssociatedId values; being
	 * private, they are only read and written through this class.
	 */
	private class LoginResultKeys{
		public static final String IsAuthorizedToAccessCustomers = "isAuthorizedToAccessCustomers";
		public static final String IsAuthorizedToEditObservations = "isAuthorizedToEditObservations";
		public static final String CannotAccessCustomersMessage = "cannotAccessCustomersMessage";
		public static final String SessionId = "LoginSessionId";
		public static final String Type = "LoginType";
		public static final String PubLink = "LoginPubLink";
		public static final String DisalowedToolsString = "LoginDisalowedToolsString";
		public static final String IsGedReady = "LoginIsGedReady";
		public static final String CabinetsKey = "cabinets";
		public static final String CabinetIdKey = "cabinetId";
		public static final String HpAssociatedId = "HpAssociatedId";
	}
	
	private SharedPreferences prefs;
	
	public PreferenceHelper(Context context) {
		// Every instance uses the default preferences store, so separate instances see each
		// other's committed writes.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	private String hpAssociatedId;
	
	// Functions useful for generics getters and setters
	private void setDateTime(String key, DateTime time)
    {
	   // time must not be null. The pattern has no separators and stops at minutes, so seconds are
	   // lost when the value is read back.
	   setString(key, time.toString("ddMMyyyyHHmm"));
    }

    private DateTime getDateTime(String key) 
    {
        DateTimeFormatter pattern = DateTimeFormat.forPattern("ddMMyyyyHHmm");
        String res = prefs.getString(key, null);
        // Returns null when the key is absent; the pattern must match setDateTime's and differs
        // from the slash-separated one used for the version-check and last-use dates.
        return (res != null) ? DateTime.parse(res, pattern) : null;
    }
    
    private void setString(String key, String value) {
    	Editor settings = prefs.edit();
    	try{
    		// A null value removes the key, so getters fall back to their defaults; the contains
    		// check only avoids queuing a removal for a key that is not there.
    		if(value!=null)
    		{
    			settings.putString(key, value);
    		}
    		else
    		{
    			if(prefs.contains(key))
    				settings.remove(key);
    		}
        }finally{
        	// commit runs in finally, so whatever was queued is written even after an exception;
        	// its boolean result is ignored.
        	settings.commit();
        }
	}
    
    private void setInt(String key, int value) {
    	Editor settings = prefs.edit();
    	try{
    		settings.putInt(key, value);
        }finally{
        	settings.commit();
        }
	}
    
    private void setBoolean(String key, boolean value){
    	Editor settings = prefs.edit();
    	try{
    		settings.putBoolean(key, value);
        }finally{
        	settings.commit();
        }
    }
    
    // Getters and setters
    public boolean getRetainsConnectionId() {
		return prefs.getBoolean(Keys.RetainsConnectionIdKey, false);
	}
	
    public String getConnectionId() {
		// Returns an empty string, not null, when nothing is stored.
		return prefs.getString(Keys.ConnectionIdKey, "");
	}
    
    public void setConnectionId(String value){
    	setString(Keys.ConnectionIdKey, value);
    }
	
	public String getServeurUrl(){
		return prefs.getString(Keys.ServeurBaseUrl, null);
	}
	
	public void setServeurUrl(String value){
		setString(Keys.ServeurBaseUrl, value);
	}
	
	public LoginResult getLoginResult(){
		LoginResult lr = new LoginResult();
		
		// A null customers message means access is granted; otherwise the stored message is used,
		// or a fixed default text if none was saved.
		if(isAuthorizedToAccessCustomers()){
			lr.setCustomersFeatureMessage(null);
		}else{
			lr.setCustomersFeatureMessage(getCannotAccessCustomersMessage());
		}
		
		lr.setDisableCustomerObservationFeature(!isAuthorizedToEditObservations());
		lr.setDisalowedToolsString(prefs.getString(LoginResultKeys.DisalowedToolsString, null));
		lr.setIsGedReady(isGedReady());
		lr.setLoginType(getLoginType());
		lr.setPublicityLink(getLoginPubLink());
		lr.setSessionId(getLoginSessionId());
		
		lr.setDefaultCabinetId(getCabinetId());
		lr.setCabinets(getCabinets());
		
		return lr;
	}
	
	public void setLoginResult(LoginResult lr) {
    	Editor settings = prefs.edit();
    	try{
    		// When access is granted, a previously stored refusal message is left in place;
    		// getLoginResult ignores it because it reads the message only when the flag is false.
    		if(lr.getCustomersFeatureMessage() == null){
    			settings.putBoolean(LoginResultKeys.IsAuthorizedToAccessCustomers, true);
    		}else{
    			settings.putBoolean(LoginResultKeys.IsAuthorizedToAccessCustomers, false);
    			settings.putString(LoginResultKeys.CannotAccessCustomersMessage, lr.getCustomersFeatureMessage());
    		}
    		
    		settings.putBoolean(LoginResultKeys.IsAuthorizedToEditObservations, !lr.getDisableCustomerObservationFeature());
    		settings.putString(LoginResultKeys.SessionId, lr.getSessionId());
    		settings.putInt(LoginResultKeys.Type, lr.getLoginType());
    		settings.putString(LoginResultKeys.PubLink, lr.getPublicityLink());
    		settings.putString(LoginResultKeys.DisalowedToolsString, lr.getDisalowedToolsString());
    		settings.putBoolean(LoginResultKeys.IsGedReady, lr.getIsGedReady());
    		settings.putString(LoginResultKeys.CabinetIdKey, lr.getDefaultCabinetId());
    		// Cabinets are stored as a Gson JSON array and read back by getCabinets, which returns
    		// null if this was never written.
    		settings.putString(LoginResultKeys.CabinetsKey, new Gson().toJson(lr.getCabinets()));
        }finally{
        	// A single commit writes every login field together.
        	settings.commit();
        }
	}
	
	public boolean isGedReady(){
		return prefs.getBoolean(LoginResultKeys.IsGedReady, false);
	}
	
	public String getLoginPubLink() {
		return prefs.getString(LoginResultKeys.PubLink, null);
	}

	public boolean isAuthorizedToAccessCustomers() {
		return prefs.getBoolean(LoginResultKeys.IsAuthorizedToAccessCustomers, false);
	}
	
	public boolean isAuthorizedToEditObservations() {
		return prefs.getBoolean(LoginResultKeys.IsAuthorizedToEditObservations, false);
	}

	public String getCannotAccessCustomersMessage() {
		return prefs.getString(LoginResultKeys.CannotAccessCustomersMessage, "Cette fonctionnalité n'est pas activée");
	}

	public ArrayList<String> getDisalowedToolsId() {
		String str = prefs.getString(LoginResultKeys.DisalowedToolsString, null);
		ArrayList<String> disalowedToolsid = new ArrayList<>();
		if(str!=null){
			// Splits with String.split rules: "a;b;" gives [a, b] because trailing empty parts are
			// dropped, and an empty stored string gives one empty id.
			String[] split = str.split(";");
			for (int i = 0; i < split.length; i++) {
				disalowedToolsid.add(split[i]);
			}
		}
		return disalowedToolsid;
	}

	public String getLoginSessionId() {
		return prefs.getString(LoginResultKeys.SessionId, null);
	}

	public int getLoginType() {
		return prefs.getInt(LoginResultKeys.Type, 1);
	}

	public eAppointmentsFilter getAppointmentsFilter(){
		String defaultValue = eAppointmentsFilter.ShowVisibles.toString();
		// Stored by constant name. A missing key falls back to ShowVisibles, while an unrecognised
		// stored name makes valueOf throw IllegalArgumentException.
		return eAppointmentsFilter.valueOf(prefs.getString(Keys.AgendaFilterButtonSelected, defaultValue));
	}
	
	public void setAppointmentsFilter(eAppointmentsFilter value)
	{
		setString(Keys.AgendaFilterButtonSelected, value.toString());
	}

	public void removeAppointmentsFilter()
	{
		setString(Keys.AgendaFilterButtonSelected, null);
	}
	
	public eRetainPasswordLength getRetainsPasswordLength(){
		// The choice is kept as a numeric string and used as an index in the enum's declaration
		// order, e.g. "2" selects the third constant; a non-numeric or out-of-range value throws.
		int index = Integer.parseInt(prefs.getString(Keys.RetainsPasswordKey, "0"));
		return eRetainPasswordLength.values()[index];
	}

	public String getPassword() {
		return prefs.getString(Keys.PasswordKey, "");
	}

	public void setPassword(String password) {
		setString(PreferenceHelper.Keys.PasswordKey, password);
	}
	
	public DateTime getLastMedicamentsDownloadDate(){
		return getDateTime(Keys.SavedMedicamentsDownloadDateKey);
	}

	public void setLastMedicamentsDownloadDate(DateTime value){
		setDateTime(Keys.SavedMedicamentsDownloadDateKey, value);
	}
	
	public String getMedicamentsJson() {
		return prefs.getString(Keys.SavedMedicamentsKey, null);
	}
	
	public void setMedicamentsJson(String value){
		 setString(Keys.SavedMedicamentsKey, value);
	}
	
	public String getCabinetId(){
		return prefs.getString(LoginResultKeys.CabinetIdKey, null);
	}
	
	public void setCabinetId(String value){
		setString(LoginResultKeys.CabinetIdKey, value);
	}

	public void setSelectedNurse(Nurse n) {
		setString(PreferenceHelper.Keys.SelectedNurse, new Gson().toJson(n));
	}
	
	public Nurse getSelectedNurse() {
		String nurse = prefs.getString(Keys.SelectedNurse, null);
		// Gson returns null for a null string, so this returns null when no nurse was selected.
		return new Gson().fromJson(nurse,Nurse.class);
	}
	
	public void setHpAssociatedId(String value){
		setString(LoginResultKeys.HpAssociatedId, value);
	}
	
	public String getHpAssociatedId(){
		return prefs.getString(LoginResultKeys.HpAssociatedId, null);
	}
	
	public Cabinet[] getCabinets(){
		String cabinetsString = prefs.getString(LoginResultKeys.CabinetsKey, null);
		return new Gson().fromJson(cabinetsString,Cabinet[].class);
	}
	
	public DateTime getLastDispMedicDownloadDate(){
		return getDateTime(Keys.SavedDispMedicDownloadDateKey);
	}

	public void setLastDispMedicDownloadDate(DateTime value){
		setDateTime(Keys.SavedDispMedicDownloadDateKey, value);
	}
	
	public String getDispMedicJson() {
		return prefs.getString(Keys.SavedDispMedicKey, null);
	}
	
	public void setDispMedicJson(String value){
		 setString(Keys.SavedDispMedicKey, value);
	}
	
	public boolean getIsFirstLaunchForV3_2_5() {
		return prefs.getBoolean(Keys.FirstLaunchV3_2_5Key, true);
	}
	
	public void setIsFirstLaunchForV3_2_5(boolean value) {
		setBoolean(Keys.FirstLaunchV3_2_5Key, value);
	}

	public boolean getIsAgendaActeValidationInfoShown() {
		return prefs.getBoolean(Keys.IsAgendaActeValidationInfoShown, false);
	}
	
	public void setIsAgendaActeValidationInfoShown(boolean value) {
		setBoolean(Keys.IsAgendaActeValidationInfoShown, value);
	}
	
	public DateTime getLastVersionValidityCheckingDate() {
		// Falls back to a fixed early date when never set, so the elapsed time measured from it
		// comes out large; this key uses the slash-separated pattern, not setDateTime's.
		return DateTime.parse(prefs.getString(Keys.LastCheckingVersionDateKey, "01/01/1971 00:00"), DateTimeFormat.forPattern("dd/MM/yyyy HH:mm"));
	}
	
	public void setLastVersionValidityCheckingDate(DateTime date) {
		setString(Keys.LastCheckingVersionDateKey, date.toString("dd/MM/yyyy HH:mm"));
	}
	
	public eVersionValidity getVersionValidity(){
		// Stored by ordinal, so reordering eVersionValidity changes the meaning of saved values,
		// and a stored ordinal beyond the current constants throws.
		return eVersionValidity.values()[prefs.getInt(Keys.VersionValidityKey, eVersionValidity.VersionValide.ordinal())];
	}
	
	public String getVersionValidityMessage(){
		return prefs.getString(Keys.VersionMessageKey, "");
	}
	
	public String getVersionUpdateLink(){
		return prefs.getString(Keys.VersionUpdateLnkKey, "");
	}
	
	public void setVersionProperties(GetVersionValidityResult gvvr) {
    	Editor settings = prefs.edit();
    	try{
    		settings.putString(Keys.VersionMessageKey, gvvr.getValidityMessage());
    		settings.putString(Keys.VersionUpdateLnkKey, gvvr.getVersionAndroidMarketUrl());
    		settings.putInt(Keys.VersionValidityKey, gvvr.getVersionValidity().ordinal());
        }finally{
        	settings.commit();
        }
	}
	
	public boolean isPasswordValidNow() {
		eRetainPasswordLength rplEnum = getRetainsPasswordLength();
	
		// Never returns false before any date is read.
		if(rplEnum == eRetainPasswordLength.Never)
			return false;
		
		DateTime nowDate = DateTime.now();
		DateTime lastUsingAppDate = getLastUsingAppDate();
		// hoursBetween counts whole hours and truncates: 59 minutes since the last use gives 0,
		// which passes OneHour; 4 h 30 gives 4, which fails FourHours. With no recorded last use,
		// the early default date makes every timed choice fail.
		Hours h = Hours.hoursBetween(lastUsingAppDate, nowDate);
		int diffHours = h.getHours();

		switch(rplEnum)
		{
		case OneHour:
			if(diffHours < 1){
				return true;
			}
			break;
		case FourHours:
			if(diffHours < 4){
				return true;
			}
			break;
		case TwelveHours:
			if(diffHours < 12){
				return true;
			}
			break;
		case Always:
			// Always ignores elapsed time and only requires that a password key exists, even one
			// holding an empty string.
			return prefs.contains(Keys.PasswordKey);
		default:
			Log.d("Erreur", "La valeur de l'enum eRetainPasswordLength n'est pas prise en charge : " + rplEnum);
			break;
		}
		return false;
	}
	
	private DateTime getLastUsingAppDate(){
		return DateTime.parse(prefs.getString(Keys.LastUsingAppDateKey, "01/01/1972 00:00"), DateTimeFormat.forPattern("dd/MM/yyyy HH:mm"));
	}
	
	public void refreshLastUsingAppDate() {
		// Timed retention in isPasswordValidNow depends on this being called while the app is in
		// use; it is written in the same pattern that getLastUsingAppDate parses.
		setString(Keys.LastUsingAppDateKey, DateTime.now().toString("dd/MM/yyyy HH:mm"));
	}
	
	public boolean isFirstLaunch(){
		 return prefs.getBoolean(PreferenceHelper.Keys.IsFirstLaunchKey, true);
	}
	
	public void markLaunched(){
		setBoolean(PreferenceHelper.Keys.IsFirstLaunchKey, false);
	}
	
	public boolean useExternalStorage(){
		// The first call detects whether external storage is mounted and stores the result; later
		// calls return that stored choice even if the mount state changes, until
		// resetExternalStorageSettings removes it.
		if(prefs.contains(PreferenceHelper.Keys.UseExternalStorage))
			return prefs.getBoolean(PreferenceHelper.Keys.UseExternalStorage, false);
		else
		{
			boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			setBoolean(PreferenceHelper.Keys.UseExternalStorage, isMounted);
			return isMounted;
		}
	}
	
	public void resetExternalStorageSettings(){
		// Removes the key through setString's null path, which works even though the value was
		// stored as a boolean, so the next useExternalStorage call detects the mount state again.
		setString(PreferenceHelper.Keys.UseExternalStorage, null);
	}
}
