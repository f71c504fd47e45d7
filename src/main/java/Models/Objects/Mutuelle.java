/*
 * Holds one mutuelle record and builds it from either of two JSON layouts. buildFromJSONObject
 * reads the server key names, and buildFromJSONObjectAA reads a second set of key names. After the
 * fields are set, BuildRightsInfo derives the French rightInfo summary from the open flag, the
 * forced flag and the dates, so it has to run once those are final. toSerializedJSon writes the
 * server key names back out through ObjectBase.putJsonParamWithKey. Static helpers gate the scan
 * feature, attach a record to a Customer and build the message shown after a scan.
 */
package Models.Objects;

import android.content.Context;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.DateHelper;
import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.StringHelper;
import fr.dornebex.albusmobile.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class Mutuelle extends ObjectBase{

    private String name;
    private String provenance;
    private String mutuelleNumber;
    private String amcRnmNumber;
    private String conventionType;
    private String secondaryCriterion;
    private String adherentNumber;
    private String amcAssureId;
    private String formulaCode;
    private String formulaExpression;
    private int managementType;
    /**
     * Both dates are null until set. They are parsed with the twelve-digit ddMMyyyyHHmm pattern
     * and written back with the same pattern.
     */
    private DateTime startDate;
    private DateTime endDate;
    private boolean isOpen;
    private boolean isForced;
    private String datamatrix;

    /**
     * This text is never read from JSON. Only BuildRightsInfo writes it, so it goes stale if the
     * flags or dates change without calling that method again.
     */
    private String rightInfo;

    /**
     * These server-layout key names serve both for reading in buildFromJSONObject and for writing
     * in toSerializedJSon.
     */
    private static final String JsonKeyName = "Name";
    private static final String JsonKeyProvenance = "Provenance";
    private static final String JsonKeyMutNum = "Mutnum";
    private static final String JsonKeyAmcNum = "AmcRnmNumber";
    private static final String JsonKeyConventionType = "ConventionType";
    private static final String JsonKeySecondaryCriterion = "SecondaryCriterion";
    private static final String JsonKeyAdherentNumber = "AdherentNumber";
    private static final String JsonKeyAmcAssureId = "AmcAssuredId";
    private static final String JsonKeyFormulaCode = "FormulaCode";
    private static final String JsonKeyFormulaExpression = "FormulaExpression";
    private static final String JsonKeyManagementType = "ManagementType";
    private static final String JsonKeyStartDate = "StartDate";
    private static final String JsonKeyEndDate = "EndDate";
    private static final String JsonKeyIsOpen = "IsOpen";
    private static final String JsonKeyIsForced = "IsForced";

    /**
     * These are the key names of the second layout. JsonKeyAAMutNum differs from JsonKeyMutNum
     * only in letter case, and JsonKeyAAConventionType has the same value as
     * JsonKeyConventionType.
     */
    private static final String JsonKeyAAMutNum = "MutNum";
    private static final String JsonKeyAAAmcCode = "AmcCode";
    private static final String JsonKeyAAConventionType = "ConventionType";
    private static final String JsonKeyAASecondaryEndPoint = "SecondaryEndPoint";
    private static final String JsonKeyAAMembershipNumber = "MembershipNumber";
    private static final String JsonKeyAADataMatrix = "DataMatrix";
    private static final String JsonKeyAAAssuredIdentification = "AssuredIdentification";

    /**
     * Public, non-final label strings that this class never reads itself.
     */
    public static String Name = "Nom";
    public static String AdherentNumber = "Numéro d'adhérent";
    public static String StartDate = "SD";
    public static String EndDate = "ED";
    public static String IsOpen = "IO";
    public static String IsForced = "IF";
    public static String MutNumber = "Numéro";
    public static String ManagementType = "Gestion";
    public static String SecondaryCriterion = "Critère secondaire";
    public static String AmcNumber = "Numéro AMC / RNM";
    public static String ConventionType = "Type de convention";
    public static String FormulaCode = "Code de formule";
    public static String FormulaExpression = "Expression de formule";
    public static String AmcAssureId = "Id d'assuré AMC";
    public static String RightInfo = "Infos droits";

    public Mutuelle() {}

    /**
     * Copies every stored field and shares the same String and Joda DateTime references, both of
     * which are immutable types. It then recomputes rightInfo instead of copying it, so the copy's
     * summary matches its own flags and dates.
     */
    public Mutuelle(Mutuelle mutuelle)
    {
        this.name = mutuelle.name;
        this.provenance = mutuelle.provenance;
        this.mutuelleNumber = mutuelle.mutuelleNumber;
        this.amcRnmNumber = mutuelle.amcRnmNumber;
        this.conventionType = mutuelle.conventionType;
        this.secondaryCriterion = mutuelle.secondaryCriterion;
        this.adherentNumber = mutuelle.adherentNumber;
        this.amcAssureId = mutuelle.amcAssureId;
        this.formulaCode = mutuelle.formulaCode;
        this.formulaExpression = mutuelle.formulaExpression;
        this.managementType = mutuelle.managementType;
        this.startDate = mutuelle.startDate;
        this.endDate = mutuelle.endDate;
        this.isOpen = mutuelle.isOpen;
        this.isForced = mutuelle.isForced;
        this.datamatrix = mutuelle.datamatrix;
        BuildRightsInfo();
    }


    /**
     * Each key is optional and is skipped when missing or JSON null. This path reads no name,
     * provenance, formula, dates or flags, and it does not call BuildRightsInfo, so the result
     * keeps isOpen false and rightInfo null. Any exception is logged and the method returns null
     * instead of a partial object.
     */
    public static Mutuelle buildFromJSONObjectAA(JSONObject jsonObject) {
        Mutuelle retour = new Mutuelle();
        try {
            if (!jsonObject.isNull(JsonKeyAAMutNum)) {
                retour.setMutuelleNumber(jsonObject.getString(JsonKeyAAMutNum));
            }

            if (!jsonObject.isNull(JsonKeyAAAmcCode)) {
                retour.setAmcRnmNumber(jsonObject.getString(JsonKeyAAAmcCode));
            }

            if (!jsonObject.isNull(JsonKeyAAConventionType)) {
                retour.setConventionType(jsonObject.getString(JsonKeyAAConventionType));
            }

            if (!jsonObject.isNull(JsonKeyAASecondaryEndPoint)) {
                retour.setSecondaryCriterion(jsonObject.getString(JsonKeyAASecondaryEndPoint));
            }

            if (!jsonObject.isNull(JsonKeyAAMembershipNumber)) {
                retour.setAdherentNumber(jsonObject.getString(JsonKeyAAMembershipNumber));
            }
            if (!jsonObject.isNull(JsonKeyAADataMatrix)) {
                retour.setDatamatrix(jsonObject.getString(JsonKeyAADataMatrix));
            }
            if (!jsonObject.isNull(JsonKeyAAAssuredIdentification)) {
                retour.setAmcAssureId(jsonObject.getString(JsonKeyAAAssuredIdentification));
            }
            // The management type comes from the same ManagementType key as the server layout,
            // because the helper uses JsonKeyManagementType.
            SetMutuelleManagementType(jsonObject, retour);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Erreur", String.valueOf(e.getMessage()));
            retour = null;
        }
        return retour;
    }

    /**
     * Construit une mutuelle à partir des données du serveur
     */
    public static Mutuelle buildFromJSONObject(JSONObject jsonObject) {
        Mutuelle retour = new Mutuelle();
        // A missing or JSON null key leaves the field at its default of null, 0 or false. Any
        // failure, such as a non-integer ManagementType or a date that does not match the pattern,
        // discards the partly filled object, and the method returns null.
        try {
            SetName(jsonObject, retour);
            if (!jsonObject.isNull(JsonKeyProvenance)) {
                retour.setProvenance(jsonObject.getString(JsonKeyProvenance));
            }
            if (!jsonObject.isNull(JsonKeyMutNum)) {
                retour.setMutuelleNumber(jsonObject.getString(JsonKeyMutNum));
            }
            if (!jsonObject.isNull(JsonKeyAmcNum)) {
                retour.setAmcRnmNumber(jsonObject.getString(JsonKeyAmcNum));
            }
            if (!jsonObject.isNull(JsonKeyConventionType)) {
                retour.setConventionType(jsonObject.getString(JsonKeyConventionType));
            }
            if (!jsonObject.isNull(JsonKeySecondaryCriterion)) {
                retour.setSecondaryCriterion(jsonObject.getString(JsonKeySecondaryCriterion));
            }
            if (!jsonObject.isNull(JsonKeyAdherentNumber)) {
                retour.setAdherentNumber(jsonObject.getString(JsonKeyAdherentNumber));
            }
            if (!jsonObject.isNull(JsonKeyAmcAssureId)) {
                retour.setAmcAssureId(jsonObject.getString(JsonKeyAmcAssureId));
            }
            if (!jsonObject.isNull(JsonKeyFormulaCode)) {
                retour.setFormulaCode(jsonObject.getString(JsonKeyFormulaCode));
            }
            if (!jsonObject.isNull(JsonKeyFormulaExpression)) {
                retour.setFormulaExpression(jsonObject.getString(JsonKeyFormulaExpression));
            }
            SetMutuelleManagementType(jsonObject, retour);

            // The pattern expects twelve digits: two each for day and month, four for year, then
            // two each for hour and minute. DateTime.parse throws on any other shape, which ends
            // in a null result.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("ddMMyyyyHHmm");
            if (!jsonObject.isNull(JsonKeyStartDate)) {
                retour.setStartDate(DateTime.parse(jsonObject.getString(JsonKeyStartDate), formatter));
            }
            if (!jsonObject.isNull(JsonKeyEndDate)) {
                retour.setEndDate(DateTime.parse(jsonObject.getString(JsonKeyEndDate), formatter));
            }

            // If either flag is absent it stays false, so a record without IsOpen is summarised as
            // closed.
            if (!jsonObject.isNull(JsonKeyIsOpen)) {
                retour.setIsOpen(jsonObject.getBoolean(JsonKeyIsOpen));
            }
            if (!jsonObject.isNull(JsonKeyIsForced)) {
                retour.setIsForced(jsonObject.getBoolean(JsonKeyIsForced));
            }
            // This runs last so the summary sees the final isOpen, isForced and date values.
            retour.BuildRightsInfo();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Erreur", String.valueOf(e.getMessage()));
            retour = null;
        }
        return retour;
    }

    /**
     * Both builders share this helper. getInt throws JSONException when the value cannot be read
     * as an int, and the callers turn that into a null result.
     */
    private static void SetMutuelleManagementType(JSONObject jsonObject, Mutuelle retour) throws JSONException {
        if (!jsonObject.isNull(JsonKeyManagementType)) {
            retour.setManagementType(jsonObject.getInt(JsonKeyManagementType));
        }
    }

    private static void SetName(JSONObject jsonObject, Mutuelle retour) throws JSONException {
        if (!jsonObject.isNull(JsonKeyName)) {
            retour.setName(jsonObject.getString(JsonKeyName));
        }
    }

    /**
     * Returns true only when Helper.isAlbuAir reports true for the context. Otherwise it shows a
     * subscription message naming the server from R.string.serverName and returns false, so
     * callers can simply stop on false.
     */
    public static boolean IsFlashMutuelleAvailable(Context ctx) {
        boolean retour = false;
        if (Helper.isAlbuAir(ctx))
            retour = true;
        else
            Helper.ShowSubscriptionAAMessage(ctx, String.format("Le flash de mutuelle n'est disponible que sur %s !", ctx.getString(R.string.serverName)));
        return retour;
    }

    /**
     * Stores the given instance itself on the customer, not a copy. It uses the attestation slot
     * when isAttestation is true and the vital slot otherwise. A null mutuelle leaves the customer
     * untouched, but customer must be non-null whenever mutuelle is not.
     */
    public static void EditMutuelle(Mutuelle mutuelle, boolean isAttestation, Customer customer){
        if (mutuelle != null) {
            if (isAttestation){
                customer.setAttestationMutuelle(mutuelle);
            }
            else{
                customer.setVitalMutuelle(mutuelle);
            }
        }
    }

    /**
     * The first line depends on whether a name is present, with null or whitespace counting as
     * absent. It is followed by the scanMutuelleExplanation resource formatted with the server
     * name.
     */
    public String GetDidSendMutuelleMessage(Context ctx) {
        String insee = "";
        if (StringHelper.stringIsNullOrWhiteSpace(getName())) {
            insee += "Le code est reconnu, mais aucune mutuelle correspondante n'a été trouvée.\n";
        } else {
            insee += String.format("Le code est reconnu, les données de %s ont été ajoutées.\n", getName());
        }

        insee += ctx.getString(R.string.scanMutuelleExplanation, ctx.getString(R.string.serverName));

        return insee;
    }

    public String getProvenance() {
        return provenance;
    }

    public void setProvenance(String provenance) {
        this.provenance = provenance;
    }

    public String getMutuelleNumber() {
        return mutuelleNumber;
    }

    public void setMutuelleNumber(String mutuelleNumber) {
        this.mutuelleNumber = mutuelleNumber;
    }

    public String getAmcRnmNumber() {
        return amcRnmNumber;
    }

    public void setAmcRnmNumber(String amcRnmNumber) {
        this.amcRnmNumber = amcRnmNumber;
    }

    public String getConventionType() {
        return conventionType;
    }

    public void setConventionType(String conventionType) {
        this.conventionType = conventionType;
    }

    public String getSecondaryCriterion() {
        return secondaryCriterion;
    }

    public void setSecondaryCriterion(String secondaryCriterion) {
        this.secondaryCriterion = secondaryCriterion;
    }

    public String getAdherentNumber() {
        return adherentNumber;
    }

    public void setAdherentNumber(String adherentNumber) {
        this.adherentNumber = adherentNumber;
    }

    public String getAmcAssureId() {
        return amcAssureId;
    }

    public void setAmcAssureId(String amcAssureId) {
        this.amcAssureId = amcAssureId;
    }

    /**
     * There is no setter for this value; it comes only from BuildRightsInfo.
     */
    public String getRightInfo() {
        return rightInfo;

    }

    public String getFormulaCode() {
        return formulaCode;
    }

    public void setFormulaCode(String formulaCode) {
        this.formulaCode = formulaCode;
    }

    public String getFormulaExpression() {
        return formulaExpression;
    }

    public void setFormulaExpression(String formulaExpression) {
        this.formulaExpression = formulaExpression;
    }

    public int getManagementType() {
        return managementType;
    }

    public void setManagementType(int managementType) {
        this.managementType = managementType;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean getIsForced() {
        return isForced;
    }

    public void setIsForced(boolean isForced) {
        this.isForced = isForced;
    }

    /**
     * A closed record gives Fermé, and an open one whose dates are both empty gives Ouvert.
     * Otherwise the text states the range in dd/MM/yyyy and appends (forcé) when isForced is set.
     * For example, an open, forced record with an empty start and a set end gives Jusqu'au, then
     * the end date, then (forcé). isForced only matters when the record is open and at least one
     * date is not empty.
     */
    public void BuildRightsInfo() {
        String forceLibelle;
        if (this.isOpen) {
            if (DateHelper.IsEmptyFoxProDate(this.startDate) && DateHelper.IsEmptyFoxProDate(this.endDate)) {
                this.rightInfo = "Ouvert";
            } else {
                forceLibelle = "";
                if (this.isForced)
                    forceLibelle = " (forcé)";

                if (DateHelper.IsEmptyFoxProDate(this.startDate))
                    this.rightInfo = String.format("Jusqu'au %s%s", this.endDate.toString("dd/MM/yyyy"), forceLibelle);
                else if (DateHelper.IsEmptyFoxProDate(this.endDate))
                    this.rightInfo = String.format("Depuis le %s%s", this.startDate.toString("dd/MM/yyyy"), forceLibelle);
                else
                    this.rightInfo = String.format("Du %s au %s%s", this.startDate.toString("dd/MM/yyyy"), this.endDate.toString("dd/MM/yyyy"), forceLibelle);
            }
        } else {
            this.rightInfo = "Fermé";
        }
    }

    /**
     * Writes server key names, and putJsonParamWithKey drops null and empty strings, so absent
     * text fields are omitted. managementType and isOpen are always written as strings such as "0"
     * and "false". Name, provenance and isForced are not written. DataMatrix uses the literal key
     * shared with the second layout. Any exception is logged and the method returns null.
     */
    public JSONObject toSerializedJSon() {
        JSONObject retour = null;
        try {
            JSONObject requestJSon = new JSONObject();

            putJsonParamWithKey(JsonKeyMutNum, getMutuelleNumber(), requestJSon);
            putJsonParamWithKey(JsonKeyAmcNum, getAmcRnmNumber(), requestJSon);
            putJsonParamWithKey(JsonKeyConventionType, getConventionType(), requestJSon);
            putJsonParamWithKey(JsonKeySecondaryCriterion, getSecondaryCriterion(), requestJSon);
            putJsonParamWithKey(JsonKeyAdherentNumber, getAdherentNumber(), requestJSon);
            putJsonParamWithKey(JsonKeyAmcAssureId, getAmcAssureId(), requestJSon);
            putJsonParamWithKey(JsonKeyFormulaCode, getFormulaCode(), requestJSon);
            putJsonParamWithKey(JsonKeyFormulaExpression, getFormulaExpression(), requestJSon);
            putJsonParamWithKey(JsonKeyManagementType, String.valueOf(getManagementType()), requestJSon);
            // Dates use the same pattern as buildFromJSONObject, so they parse back to the same
            // minute. A null date is skipped entirely.
            if (startDate != null) putJsonParamWithKey(JsonKeyStartDate, getStartDate().toString("ddMMyyyyHHmm"), requestJSon);
            if (endDate != null) putJsonParamWithKey(JsonKeyEndDate, getEndDate().toString("ddMMyyyyHHmm"), requestJSon);
            putJsonParamWithKey(JsonKeyIsOpen, String.valueOf(getIsOpen()), requestJSon);
            putJsonParamWithKey("DataMatrix", getDatamatrix(), requestJSon);
            Log.d("Serialized Mutuelle", requestJSon.toString());

            retour = requestJSon;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Erreur", String.valueOf(e.getMessage()));
        }

        return retour;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatamatrix() {
        return datamatrix;
    }

    public void setDatamatrix(String datamatrix) {
        this.datamatrix = datamatrix;
    }
}
