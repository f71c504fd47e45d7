/*
 * Holds one appointment for a customer and its list of Acte objects, built from JSON with each
 * acte linked to its Treatment by key. The builder sets only the customer and nurse ids, not the
 * objects. setCustomer must be called before getLegendIcons or getLegendTexts, which read the
 * customer and every acte's treatment. Legend icons are drawable ids combined across all actes.
 * getLegendTexts maps them to captions through a table built on first use for each instance. The
 * hidden flag picks the check image.
 */
package Models.Objects;

import android.util.Log;

import fr.dornebex.albusmobile.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class Appointment extends ObjectBase {

	public static String DATE = "Date";
	public static String NEXTVISITDATE = "Rendez-vous suivant";
	public static String OPERATION = "Opération";
	public static String LEGENDE = "Légende";
	public static String OBSERVATION = "Observation";

	/**
	 * These drawable ids also serve as the keys of the caption table in getIconesDictionnary.
	 */
	public static int IconNight = R.drawable.icone_night_r;
	public static int IconGateau = R.drawable.icone_gateau_r;
	public static int IconPriseDeSang = R.drawable.icone_prise_de_sang_r;
	public static int IconEncaisser = R.drawable.icone_encaisser_r;
	public static int IconSecuriserFSE = R.drawable.icone_securiser_fse_r;
	public static int IconMemoriserVital = R.drawable.icone_memoriser_fse_r;
	public static int IconRenouveler = R.drawable.icone_renouveler_r;
	public static int IconWarningMessage = R.drawable.icone_warning_r;
	public static int IconObservation = R.drawable.icone_observation_r;

	private static final String JsonKeyCustomerId = "CustomerId";
	private static final String JsonKeyKey = "Key";
	private static final String JsonKeyDateTime = "DateTime";
	private static final String JsonKeyNextVisitDate = "NextVisitDate";
	private static final String JsonKeyHidden = "Hidden";
	private static final String JsonKeyActes = "Actes";
	private static final String JsonKeyNurseId = "NurseId";

	private String customerKey;
	private String appointmentId;
	private DateTime dateTime;
	private Customer customer;
	private ArrayList<Acte> actes;
	private DateTime nextVisiteDate;
	private boolean hidden;
	private String nurseId;
	private Nurse nurse;
	/**
	 * Filled on first use by getIconesDictionnary. The copy constructor does not copy it, so a
	 * copy builds its own table.
	 */
	private Hashtable<Integer, String> iconsDictionnary;

	public  Appointment(){
		actes = new ArrayList<>();
	}

	/**
	 * The acte list is a new list that holds the same Acte objects. Adding to the copy's list
	 * leaves the source list unchanged, but a change made to an acte shows in both.
	 */
	public  Appointment(Appointment appt){
		appointmentId = appt.appointmentId;
		customerKey = appt.customerKey;
		dateTime = appt.dateTime;
		actes = new ArrayList<Acte>(appt.actes);
		customer = appt.customer;
		nextVisiteDate = appt.nextVisiteDate;
		hidden = appt.hidden;
		nurseId = appt.nurseId;
		nurse = appt.nurse;
	}

	public static Appointment buildFromJSONObject(JSONObject json, Hashtable<String, Treatment> treatments, Hashtable<String, Nomenclature> nomenclatures) {

		Appointment appt = new Appointment();

		try{
			// Uses the same twelve-digit pattern as Acte. A date in any other shape throws, and
			// the method returns null.
			DateTimeFormatter formatter = DateTimeFormat.forPattern("ddMMyyyyHHmm");

			if(! json.isNull(JsonKeyCustomerId)) appt.setCustomerKey(json.getString(JsonKeyCustomerId));

			if(! json.isNull(JsonKeyKey)) appt.setAppointmentId(json.getString(JsonKeyKey));

			if(! json.isNull(JsonKeyDateTime)) appt.setDateTime(DateTime.parse(json.getString(JsonKeyDateTime), formatter));

			if(! json.isNull(JsonKeyNextVisitDate)) appt.setNextVisiteDate(DateTime.parse(json.getString(JsonKeyNextVisitDate), formatter));

			// A Hidden value of false shows the appointment; any other non-null value hides it.
			if(! json.isNull(JsonKeyHidden)) appt.setIsHidden(json.optBoolean(JsonKeyHidden, true));
			else appt.setIsHidden(false);

			if(! json.isNull(JsonKeyNurseId)) appt.setNurseId(json.getString(JsonKeyNurseId));

			if(! json.isNull(JsonKeyActes)){
				JSONArray jsonActes = json.getJSONArray(JsonKeyActes);
				for(int i = 0; i < jsonActes.length(); i++){
					// Hashtable.get throws on a null key, so an acte without a treatment key makes
					// the whole appointment null through the catch below. A key with no match
					// leaves that acte's treatment null.
					Acte acte = Acte.buildFromJSONObject(jsonActes.getJSONObject(i), nomenclatures);
					acte.setTreatment(treatments.get(acte.getTreatmentKey()));
					appt.addActe(acte);
				}
			}
		}

		catch (Exception e){
			e.printStackTrace();
			Log.d("Erreur", String.valueOf(e.getMessage()));
			return null;
		}

		return appt;
	}

	////////////////////////////////////
	///////////////GETTERS//////////////
	////////////////////////////////////

	public String getCustomerKey() {
		return customerKey;
	}

	public void setCustomerKey(String customerKey) {
		this.customerKey = customerKey;
	}

	public String getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ArrayList<Acte> getActes() {
		return actes;
	}

	/**
	 * Appends without checking for duplicates or null.
	 */
	public void addActe(Acte acte) {
		this.actes.add(acte);
	}

	public DateTime getNextVisiteDate() {
		return nextVisiteDate;
	}

	public void setNextVisiteDate(DateTime nextVisiteDate) {
		this.nextVisiteDate = nextVisiteDate;
	}

	public boolean getIsHidden() {
		return hidden;
	}

	public void setIsHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getNurseId() {
		return nurseId;
	}

	public void setNurseId(String nurseId) {
		this.nurseId = nurseId;
	}

	public Nurse getNurse() {
		return nurse;
	}

	public void setNurse(Nurse nurse) {
		this.nurse = nurse;
	}

	////////////////////////////////////
	/////////////MEHTODES DIVERS/////////
	////////////////////////////////////

	public int getCheckImageId() {
		// A hidden appointment shows the checked image.
		return getCheckImageId(this.hidden);
	}

	/**
	 * Captions come in the same order as getLegendIcons, one caption per icon.
	 */
	public ArrayList<String> getLegendTexts(){

		ArrayList<String> texts = new ArrayList<String>();
		for(Integer iconId : getLegendIcons()){
			texts.add(getIconesDictionnary().get(iconId));
		}

		return texts;
	}

	/**
	 * Joins acte labels with " - " and returns null when there are no actes. Example: with actes A
	 * and B, only B done and withColor true, the result is "A - <font color='#496b9b'>B</font>".
	 */
	public String getActesNamesDescriptions(Boolean withColor){

		String names = null;
		for (Acte acte : this.actes){
			String name;
			if(withColor && acte.needsColor()) name = "<font color='#496b9b'>" + acte.getActeNameWithQuantity() + "</font>";
			else name = acte.getActeNameWithQuantity();
			if(names == null) names = name;
			else names += " - " + name;
		}
		return names;
	}

	public String getActesNamesDescriptions(){
		return getActesNamesDescriptions(false);
	}

	private Hashtable<Integer, String> getIconesDictionnary(){

		// Built once per instance and then reused.
		if (iconsDictionnary == null){
			iconsDictionnary = new Hashtable<Integer, String>();
			iconsDictionnary.put(IconNight, "Majoration de nuit");
			iconsDictionnary.put(IconEncaisser, "Encaisser");
			iconsDictionnary.put(IconGateau, "Anniversaire du patient");
			iconsDictionnary.put(IconPriseDeSang, "Prise de sang");
			iconsDictionnary.put(IconRenouveler, "A renouveler");
			iconsDictionnary.put(IconMemoriserVital, "Mémoriser la carte vitale");
			iconsDictionnary.put(IconSecuriserFSE, "Sécuriser la FSE");
			iconsDictionnary.put(IconWarningMessage, "Vérifier les actes");
			iconsDictionnary.put(IconObservation, "Observation(s)");
		}

		return iconsDictionnary;
	}

	/**
	 * The customer and every acte's treatment must be set. The birthday icon comes first. Each
	 * per-acte condition is ORed over all actes, so each icon appears at most once, and the icons
	 * are then added in a fixed order. Example: one PSG acte and one night acte give prise de sang
	 * then night, plus any icons the customer calls for.
	 */
	public ArrayList<Integer> getLegendIcons(){

		ArrayList<Integer> iconesIds = new ArrayList<Integer>();

		if(customer.isHisBirthday(this.dateTime)) iconesIds.add(IconGateau);

		boolean hasPSG = false;
		boolean hasNightIncrease = false;
		boolean hasToCashIn = false;
		boolean isToRenew = false;
		boolean hasWarningMessage = false;
		boolean hasObservation = false;

		for(Acte acte : this.actes){
			if(acte.isPSG()) hasPSG = true;
			if(acte.isNightIncrease()) hasNightIncrease = true;
			if(acte.isToCashIn()) hasToCashIn = true;
			if(acte.getTreatment().isToRenew()) isToRenew = true;
			if(acte.getTreatment().hasWarningMessage() || acte.isEntentePrealable()) hasWarningMessage = true;
			// An empty observation string counts as no observation.
			if(acte.getTreatment().getObservation() != null && !acte.getTreatment().getObservation().equals("")) hasObservation = true;
		}

		if(hasPSG) iconesIds.add(IconPriseDeSang);
		if(hasNightIncrease) iconesIds.add(IconNight);
		if(hasToCashIn) iconesIds.add(IconEncaisser);
		if(isToRenew) iconesIds.add(IconRenouveler);
		if(customer.mustSecureFSE()) iconesIds.add(IconSecuriserFSE);
		if(customer.mustMemoriseVital()) iconesIds.add(IconMemoriserVital);
		if(hasWarningMessage) iconesIds.add(IconWarningMessage);
		if(hasObservation) iconesIds.add(IconObservation);

		return iconesIds;
	}

	public boolean oneActesOrMoreDone(){
		// Stops at the first done acte; an empty list gives false.
		for(Acte a : this.getActes()){
			if(a.needsColor()){
				return true;
			}
		}
		return false;
	}

	public int getCheckImageId(boolean hidden) {
		return hidden ? R.drawable.checked : R.drawable.unchecked;
	}
}
