/*
 * A care treatment parsed from JSON: its key, observation, prescriber key, three dates, bit flags,
 * a warning text, the existing prescription and prior-agreement documents as DataDescription, and
 * its Soin list. The parser never fills prescripteur, which is set only through setPrescripteur.
 * buildEmptyTreatment makes a placeholder marked by isEmptyTreatment, whose soins list stays null.
 * getSoinsNames and the flag tests derive display text and booleans from the parsed data.
 */
package Models.Objects;

import android.util.Log;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class Treatment extends ObjectBase {

    private static final String JsonKeyKey = "Key";
    private static final String JsonKeyObservation = "Observation";
    private static final String JsonKeyPrescripteurKey = "PrescripteurKey";
    private static final String JsonKeyPrescriptionDate = "PrescriptionDate";
    private static final String JsonKeyTreatmentBeginDate = "TreatmentBeginDate";
    private static final String JsonKeyTreatmentEndDate = "TreatmentEndDate";
    private static final String JsonKeyFlags = "Flags";
    private static final String JsonKeyWarningMessage = "WarningMessage";
    private static final String JsonKeyPrescription = "Prescription";
    private static final String JsonKeyEntentePrealable = "EntentePrealable";
    private static final String JsonKeySoins = "Soins";

    /**
     * Display labels for the matching fields.
     */
    public static String OBSERVATION = "Observation";
    public static String PRESCRIPTIONDATE = "Date de prescription";
    public static String BEGINDATE = "Début du traitement";
    public static String ENDDATE = "Fin du traitement";
    public static String WARNINGMESSAGE = "Avertissement";


    private String key;
    private String observation;
    private String prescripteurKey;
    private DateTime prescriptionDate;
    private DateTime treatmentBeginDate;
    private DateTime treatmentEndDate;
    private int flags;
    private Prescripteur prescripteur;
    private String warningMessage;
    private DataDescription existingPrescription;
    private DataDescription existingEntentePrealable;
    /**
     * True only for the placeholder from buildEmptyTreatment, so callers can tell it from a parsed
     * treatment.
     */
    private boolean isEmptyTreatment;
    /**
     * Non-null after a successful parse. Still null on the placeholder and on an instance made
     * with the default constructor.
     */
    private ArrayList<Soin> soins;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getPrescripteurKey() {
        return prescripteurKey;
    }

    public void setPrescripteurKey(String prescripteurKey) {
        this.prescripteurKey = prescripteurKey;
    }

    public DateTime getPrescriptionDate() {
        return prescriptionDate;
    }

    public void setPrescriptionDate(DateTime prescriptionDate) {
        this.prescriptionDate = prescriptionDate;
    }

    public DateTime getTreatmentBeginDate() {
        return treatmentBeginDate;
    }

    public void setTreatmentBeginDate(DateTime treatmentBeginDate) {
        this.treatmentBeginDate = treatmentBeginDate;
    }

    public DateTime getTreatmentEndDate() {
        return treatmentEndDate;
    }

    public void setTreatmentEndDate(DateTime treatmentEndDate) {
        this.treatmentEndDate = treatmentEndDate;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public Prescripteur getPrescripteur() {
        return prescripteur;
    }

    public void setPrescripteur(Prescripteur prescripteur) {
        this.prescripteur = prescripteur;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    public DataDescription getExistingPrescription() {
        return existingPrescription;
    }

    public void setExistingPrescription(DataDescription existingPrescription) {
        this.existingPrescription = existingPrescription;
    }

    public DataDescription getExistingEntentePrealable() {
        return existingEntentePrealable;
    }

    public void setExistingEntentePrealable(DataDescription existingEntentePrealable) {
        this.existingEntentePrealable = existingEntentePrealable;
    }

    public boolean getIsEmptyTreatment() {
        return isEmptyTreatment;
    }

    public void setIsEmptyTreatment(boolean isEmptyTreatment) {
        this.isEmptyTreatment = isEmptyTreatment;
    }

    public ArrayList<Soin> getSoins() {
        return soins;
    }

    /**
     * Every field keeps its default and soins stays null, so callers must check
     * getIsEmptyTreatment before calling getSoinsNames, which iterates soins.
     */
    public static Treatment buildEmptyTreatment() {
        Treatment treatment = new Treatment();
        treatment.isEmptyTreatment = true;
        return treatment;
    }

    public static Treatment buildFromJSONObject(JSONObject json) {
        Treatment treatment = new Treatment();
        try {
            treatment.isEmptyTreatment = false;

            if (!json.isNull(JsonKeyKey)) {
                treatment.key = json.getString(JsonKeyKey);
            }
            if (!json.isNull(JsonKeyObservation)) {
                treatment.observation = json.getString(JsonKeyObservation);
            }
            if (!json.isNull(JsonKeyPrescripteurKey)) {
                treatment.prescripteurKey = json.getString(JsonKeyPrescripteurKey);
            }
            if (!json.isNull(JsonKeyPrescriptionDate)) {
                // Expects exactly 12 digits: two for the day, two for the month, four for the
                // year, then two each for the hour and minutes. Text in any other shape throws,
                // and the whole treatment then comes back null.
                DateTimeFormatter fmt = DateTimeFormat.forPattern("ddMMyyyyHHmm");
                treatment.prescriptionDate = DateTime.parse(json.getString(JsonKeyPrescriptionDate), fmt);
            }
            if (!json.isNull(JsonKeyTreatmentBeginDate)) {
                DateTimeFormatter fmt = DateTimeFormat.forPattern("ddMMyyyyHHmm");
                treatment.treatmentBeginDate = DateTime.parse(json.getString(JsonKeyTreatmentBeginDate), fmt);
            }
            if (!json.isNull(JsonKeyTreatmentEndDate)) {
                DateTimeFormatter fmt = DateTimeFormat.forPattern("ddMMyyyyHHmm");
                treatment.treatmentEndDate = DateTime.parse(json.getString(JsonKeyTreatmentEndDate), fmt);
            }
            // The bits stored here are the ones isToRenew and hasWarningMessage test against
            // TreatmentFlags.
            if (!json.isNull(JsonKeyFlags)) {
                treatment.flags = json.getInt(JsonKeyFlags);
            }
            if (!json.isNull(JsonKeyWarningMessage)) {
                treatment.warningMessage = json.getString(JsonKeyWarningMessage);
            }
            // Both documents are built by DataDescription.buildFromJSONObject from nested objects
            // and stay null when their key is missing.
            if (!json.isNull(JsonKeyPrescription)) {
                treatment.existingPrescription = DataDescription.buildFromJSONObject(json.getJSONObject(JsonKeyPrescription));
            }
            if (!json.isNull(JsonKeyEntentePrealable)) {
                treatment.existingEntentePrealable = DataDescription.buildFromJSONObject(json.getJSONObject(JsonKeyEntentePrealable));
            }

            // soins is always non-null after a successful parse and is empty when the key is
            // absent. A Soin that fails to parse is left out.
            treatment.soins = new ArrayList<>();
            if (!json.isNull(JsonKeySoins)) {
                JSONArray jsonArray = json.getJSONArray(JsonKeySoins);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Soin soin = Soin.buildFromJSONObject(jsonArray.getJSONObject(i));
                    if (soin != null)
                        treatment.soins.add(soin);
                }
            }
            return treatment;

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("Erreur", String.valueOf(ex.getMessage()));
            return null;
        }
    }

    /**
     * Joins each act's label with " - ", and an empty list gives "". Labels "A" and "2 x B" give
     * "A - 2 x B".
     */
    public String getSoinsNames() {
        String noms = null;

        for (Soin soin : soins) {
            if (noms == null) {
                noms = soin.getActeNameWithQuantity();
            } else {
                noms += " - " + soin.getActeNameWithQuantity();
            }
        }

        if (noms == null) {
            return "";
        } else {
            return noms;
        }
    }

    /**
     * Tests bit value 1. Flags 3 makes both this and hasWarningMessage true, while flags 2 makes
     * only hasWarningMessage true.
     */
    public boolean isToRenew() {
        return ((flags & TreatmentFlags.TO_RENEW) == TreatmentFlags.TO_RENEW);
    }

    /**
     * Tests bit value 2 alone, regardless of whether warningMessage holds any text.
     */
    public boolean hasWarningMessage() {
        return ((flags & TreatmentFlags.WARNING_MESSAGE) == TreatmentFlags.WARNING_MESSAGE);
    }

}
