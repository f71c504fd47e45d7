/*
 * Models an Acte, a care item, parsed from a JSON object. buildFromJSONObject fills its fields and
 * links a Nomenclature found by the inherited name, and it returns null if any step fails. The
 * builder does not set the Treatment and Appointment links. Appointment.buildFromJSONObject
 * attaches the treatment after parsing, and getLegendIconsIds relies on that. The flags field is a
 * bit set tested against ActeFlags masks, and the state decides the check image and the
 * highlighting.
 */
package Models.Objects;

import android.util.Log;

import fr.dornebex.albusmobile.Helpers.StringHelper;
import fr.dornebex.albusmobile.R;
import fr.dornebex.albusmobile.eActeState;

import java.util.ArrayList;
import java.util.Hashtable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class Acte extends Soin {

	public static String CLE = "Clé";
	public static String QUOTATION = "Quotation";
	public static String TOCASHIN = "A encaisser";
	public static String NOMENCLATURELIBELLE = "Description";
	public static String NEXTEXECUTIONDATE = "Prochaine intervention";
	public static String NAME = "Acte";


	private final static String JsonKeyCle = "Cle";
	private final static String JsonKeyQuotation = "Quotation";
	private final static String JsonKeyToCashIn = "ToCashIn";
	private final static String JsonKeyTreatmentId = "TreatmentId";
	private final static String JsonKeyFlags = "Flags";
	private final static String JsonKeyId = "Id";
	private final static String JsonKeyState = "RtcState";
	private final static String JsonKeyNextExecutionDate = "NextExecutionDate";

	private String treatmentKey;
	private String cle;
	private double quotation;
	private int flags;
	private double toCashIn;
	private Treatment treatment;
	private Nomenclature nomenclature;
	private String id = null;
	private eActeState state;
	private DateTime nextExecutionDate;
	private Appointment appointment;

	/**
	 * A field is set only when its key is present and non-null, so absent keys leave the defaults
	 * (0 or null). Any exception is caught and gives null instead of a partly filled object,
	 * whether it comes from a JSON getter, a bad state index or a date that does not parse.
	 */
	public static Acte buildFromJSONObject(JSONObject json, Hashtable<String, Nomenclature> nomenclatures) {

		Acte acte = new Acte();
		acte.initWithJSONObject(json);

		try{
			if(! json.isNull(JsonKeyCle)) acte.setCle(json.getString(JsonKeyCle));

			if(! json.isNull(JsonKeyQuotation)) acte.setQuotation(json.getDouble(JsonKeyQuotation));

			if(! json.isNull(JsonKeyToCashIn)) acte.setToCashIn(json.getDouble(JsonKeyToCashIn));

			if(! json.isNull(JsonKeyTreatmentId)) acte.setTreatmentKey(json.getString(JsonKeyTreatmentId));

			if(! json.isNull(JsonKeyFlags)) acte.setFlags(json.getInt(JsonKeyFlags));

			if(! json.isNull(JsonKeyId)) acte.setId(json.getString(JsonKeyId));

			// RtcState is an index into eActeState.values(). An index outside the array throws,
			// and the method then returns null.
			if(! json.isNull(JsonKeyState)) acte.setState(eActeState.values()[json.getInt(JsonKeyState)]);

			// Dates arrive as twelve digits with no separators: day, month, year, hour, minute.
			// Any other shape makes parse throw.
			DateTimeFormatter formatter = DateTimeFormat.forPattern("ddMMyyyyHHmm");
			if(!json.isNull(JsonKeyNextExecutionDate)) acte.setNextExecutionDate(DateTime.parse(json.getString(JsonKeyNextExecutionDate), formatter));

			// Hashtable rejects null keys, so the lookup is skipped when there is no name. An
			// unknown name leaves the nomenclature null.
			if(acte.getName() != null){
				acte.setNomenclature(nomenclatures.get(acte.getName()));
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Log.d("Erreur", String.valueOf(e.getMessage()));
			return null;
		}

		return acte;
	}

	////////////////////////////////////
	///////////////GETTERS//////////////
	////////////////////////////////////

	public String getId() {
		return id;
	}

	public void setId(String id) { this.id = id; }

	/**
	 * A state that was never set reads as RtcCreated, so a new Acte shows unchecked and is not
	 * coloured.
	 */
	public eActeState getState() {
		return state == null ? eActeState.RtcCreated :state;
	}

	public void setState(eActeState state) {
		this.state = state;
	}

	public String getCle() {
		return cle;
	}

	public void setCle(String cle) {
		this.cle = cle;
	}

	public double getQuotation() {
		return quotation;
	}

	public void setQuotation(double quotation) {
		this.quotation = quotation;
	}

	public String getTreatmentKey() {
		return treatmentKey;
	}

	public void setTreatmentKey(String treatmentKey) {
		this.treatmentKey = treatmentKey;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public double getToCashIn() {
		return toCashIn;
	}

	public Treatment getTreatment() {
		return treatment;
	}

	public void setTreatment(Treatment treatment) {
		this.treatment = treatment;
	}

	public Nomenclature getNomenclature() {
		return nomenclature;
	}

	public void setNomenclature(Nomenclature nomenclature) {
		this.nomenclature = nomenclature;
	}

	public DateTime getNextExecutionDate() {
		return nextExecutionDate;
	}

	public void setNextExecutionDate(DateTime nextExecutionDate) {
		this.nextExecutionDate = nextExecutionDate;
	}

	public int getCheckImageId() {
		// Only the Created and Invoiced states show the unchecked image; every other state shows
		// checked.
		return (this.getState() == eActeState.RtcCreated || this.getState() == eActeState.RtcInvoiced) ? R.drawable.unchecked : R.drawable.checked;
	}

	////////////////////////////////////
	/////////////MEHTODES DIVERS/////////
	////////////////////////////////////

	public boolean isToCashIn() {
		// Any nonzero amount, negative ones included, counts as to cash in.
		return this.toCashIn == 0 ? false : true;
	}

	public void setToCashIn(double toCashIn) {
		this.toCashIn = toCashIn;
	}

	public boolean isNightIncrease() {
		// Each test masks one bit. For example, flags 0x05 makes the night increase and entente
		// prealable checks true and the PSG check false.
		return (flags & ActeFlags.NIGHT_INCREASE) == ActeFlags.NIGHT_INCREASE;
	}

	public boolean isPSG() {
		return (flags & ActeFlags.PSG) == ActeFlags.PSG;
	}

	public boolean isEntentePrealable() {
		return (flags & ActeFlags.ENTENTE_PREALABLE) == ActeFlags.ENTENTE_PREALABLE;
	}

	/**
	 * Example with cle X and quotation 1.5: with no name the result is "X 1.5"; with name N and
	 * quantity 1 it is "N (X 1.5)"; with quantity 3 it is "3 x N (X 1.5)".
	 */
	public String getFullActeName(){
		if(this.getName() == null) return this.cle + " " + String.valueOf(this.quotation);
		if(this.getQuantity() < 2) return this.getName() + " (" + this.cle + " " + String.valueOf(this.quotation) + ")";
		return String.valueOf(this.getQuantity()) + " x " + this.getName() + " (" + this.cle + " " + String.valueOf(this.quotation) + ")";
	}

	/**
	 * setTreatment must be called first, because every check reads the treatment. Icons are added
	 * in this order: observation, warning, renew.
	 */
	public ArrayList<Integer> getLegendIconsIds(){

		ArrayList<Integer> iconesIds = new ArrayList<Integer>();
		if(!StringHelper.stringIsNullOrEmpty(treatment.getObservation())) iconesIds.add(Appointment.IconObservation);
		if(treatment.hasWarningMessage() || isEntentePrealable()) iconesIds.add(Appointment.IconWarningMessage);
		if(treatment.isToRenew()) iconesIds.add(Appointment.IconRenouveler);
		return iconesIds;
	}

	public Boolean needsColor(){
		// True only for RtcDone and RtcInvoicedDone. Appointment uses this to colour acte names
		// and to tell whether any acte is done.
		return (getState() == eActeState.RtcDone || getState() == eActeState.RtcInvoicedDone) ? true : false;
	}

	public Appointment getAppointment() {
		return appointment;
	}

	public void setAppointment(Appointment appointment) {
		this.appointment = appointment;
	}
}
