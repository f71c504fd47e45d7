/*
 * Customer extends the Person record with a first name, a birth date, option bit flags, distance
 * figures, a social security number, two Mutuelle objects and a timestamp. buildCustFromJSONObject
 * reads a JSONObject into a new Customer, and toSerializedJSonBase64 writes one back as
 * Base64-encoded JSON; both use the same key constants and the same "ddMMyyyyHHmm" date pattern.
 * The three integer distances and kmType are the source values, and the kmPlaine, kmMontagne and
 * kmSpecial strings are derived from them by BuildKmString. The setters do not call BuildKmString,
 * so it has to run again after any of those integers or kmType change. The flags bits, tested
 * against CustomerFlags, decide among other things whether a birth date is read at all.
 */
package Models.Objects;

import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Base64;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class Customer extends Person {

    private static final String JsonKeyBirthDate = "BirthdayDate";
    private static final String JsonKeyFirstName = "FirstName";
    private static final String JsonKeyFlags = "Flags";
    private static final String JsonKeyObservation = "Observation";
    private static final String JsonKeySecuritySocialNumber = "SocialSecurityNumber";
    private static final String JsonKeyKMP = "KMP";
    private static final String JsonKeyKMM = "KMM";
    private static final String JsonKeyKMS = "KMS";
    private static final String JsonKeyKMType = "KMT";
    private static final String JsonKeyVitalMutuelle = "VitalMutuelle";
    private static final String JsonKeyAttestationMutuelle = "AttestationMutuelle";
    private static final String JsonKeyTimeStamp = "TimeStamp";

    private String firstName;
    private DateTime birthdayDate;  //date + time in the same field
    private String observation;

    /**
     * Example: a value of 5 is MEMORISER_VITAL (1) plus HIDE_BIRTHDAY_DATE (4).
     */
    private int flags; //Toutes les options activés sont enregistrés à 1 (donc options symbolisées par les puissances de 2).

    /**
     * Set by buildCustFromJSONObject from the BIRTH_DATE_EMPTY bit and from whether the date key
     * is present; setBirthdayDate does not update it.
     */
    private boolean hasAge; //true si le champ birthdayDate est défini et contient une date valide

    /**
     * Source distances, read from and written to the keys KMP, KMM and KMS; a value of 0 gives a
     * null display string.
     */
    private int kmPlaineInt;
    private int kmMontagneInt;
    private int kmSpecialInt;
    /**
     * Chooses which one of the three distances BuildKmString shows with a threshold suffix; it is
     * compared against the eKMType constants.
     */
    private int kmType;

    /**
     * Display strings derived by BuildKmString from the integer fields and kmType; each is null
     * when its integer is 0.
     */
    private String kmPlaine;
    private String kmMontagne;
    private String kmSpecial;

    public String getSecuritySocialNumber() {
        return securitySocialNumber;
    }

    public void setSecuritySocialNumber(String securitySocialNumber) {
        this.securitySocialNumber = securitySocialNumber;
    }

    public Mutuelle getVitalMutuelle() {
        return vitalMutuelle;
    }

    public void setVitalMutuelle(Mutuelle vitalMutuelle) {
        this.vitalMutuelle = vitalMutuelle;
    }

    public Mutuelle getAttestationMutuelle() {
        return attestationMutuelle;
    }

    public void setAttestationMutuelle(Mutuelle attestationMutuelle) {
        this.attestationMutuelle = attestationMutuelle;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    private String securitySocialNumber;
    private Mutuelle vitalMutuelle;
    private Mutuelle attestationMutuelle;
    private String timeStamp;

    public Customer() {
    }

    public Customer(Person person) {
        super.Init(person);
    }

    public Customer(Customer cust){
        Reset(cust);
    }

    /**
     * Copies every field of the given customer into this one, with Person's part copied through
     * Init. The Mutuelle objects are shared by reference, not duplicated. The km strings are
     * rebuilt from the copied integers and kmType rather than copied, so strings set directly with
     * setKmPlaine and the like on the source are not carried over.
     */
    public void Reset(Customer customer) {
        super.Init(customer); //only reset elements of Person

        firstName = customer.firstName;
        birthdayDate = customer.birthdayDate == null ? null : new DateTime(customer.birthdayDate);
        observation = customer.observation;
        flags = customer.flags;
        hasAge = customer.hasAge;
        kmPlaineInt = customer.kmPlaineInt;
        kmMontagneInt = customer.kmMontagneInt;
        kmSpecialInt = customer.kmSpecialInt;
        kmType = customer.kmType;
        BuildKmString();
        securitySocialNumber = customer.securitySocialNumber;
        vitalMutuelle = customer.vitalMutuelle;
        attestationMutuelle = customer.attestationMutuelle;
        timeStamp = customer.timeStamp;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public DateTime getBirthdayDate() {
        return birthdayDate;
    }

    public void setBirthdayDate(DateTime birthdayDate) {
        this.birthdayDate = birthdayDate;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean getHasAge() {
        return hasAge;
    }

    public void setHasAge(boolean hasAge) {
        this.hasAge = hasAge;
    }


    public String getKmPlaine() {
        return kmPlaine;
    }

    public void setKmPlaine(String kmPlaine) {
        this.kmPlaine = kmPlaine;
    }

    public int getKmPlaineInt() {
        return kmPlaineInt;
    }

    public void setKmPlaineInt(int kmPlaineInt) {
        this.kmPlaineInt = kmPlaineInt;
    }

    public String getKmMontagne() {
        return kmMontagne;
    }

    public void setKmMontagne(String kmMontagne) {
        this.kmMontagne = kmMontagne;
    }

    public int getKmMontagneInt() {
        return kmMontagneInt;
    }

    public void setKmMontagneInt(int kmMontagneInt) {
        this.kmMontagneInt = kmMontagneInt;
    }

    public String getKmSpecial() {
        return kmSpecial;
    }

    public void setKmSpecial(String kmSpecial) {
        this.kmSpecial = kmSpecial;
    }

    public int getKmSpecialInt() {
        return kmSpecialInt;
    }

    public void setKmSpecialInt(int kmSpecialInt) {
        this.kmSpecialInt = kmSpecialInt;
    }

    public int getKmType() {
        return kmType;
    }

    public void setKmType(int kmType) {
        this.kmType = kmType;
    }

    /**
     * Keeps only the whole-years part of the Period from birthdayDate to now, dropping months and
     * days, so someone whose anniversary falls tomorrow still gets the previous age.
     */
    public int getAge(){
        DateTime now = DateTime.now();
        Period p = new Period(birthdayDate, now);
        return p.getYears();
    }

    /**
     * Compares day and month only, ignoring year and time of day, so any date on the anniversary
     * matches; returns false when no birth date is set.
     */
    public boolean isHisBirthday(DateTime date){
        if(birthdayDate==null)
            return false;

        if(date.getDayOfMonth() == birthdayDate.getDayOfMonth())
            if(date.getMonthOfYear() == birthdayDate.getMonthOfYear())
                return true;

        return false;
    }

    /**
     * Builds the Person part first, then fills each Customer field whose key is present and not
     * null. Absent keys leave defaults, except the first name, which becomes "". Any exception
     * while reading, such as a wrong value type, bad date text or a failing Mutuelle, is logged
     * and makes the method return null, discarding the partly built customer.
     */
    public static Customer buildCustFromJSONObject(JSONObject jdata) {

        Customer customer = new Customer(Person.buildFromJSONObject(jdata));
        try {
            // Extraction des données
            if (!jdata.isNull(JsonKeyFirstName)) {
                customer.setFirstName(jdata.getString(JsonKeyFirstName));
            } else {
                customer.setFirstName("");
            }
            // Flags must be read before the birth-date test below, because isEmptyBirthdayDate
            // reads this field.
            if (!jdata.isNull(JsonKeyFlags) ){
                customer.setFlags(jdata.getInt(JsonKeyFlags));
            }
            // With the BIRTH_DATE_EMPTY bit (16) set, any date under the key is ignored and
            // birthdayDate stays null; for example, flags 20 (16 + 4) skips the date.
            if (customer.isEmptyBirthdayDate()){
                customer.setHasAge(false);
            }else
            {
                if (!jdata.isNull(JsonKeyBirthDate)) {
                    // Expects twelve digits: two for the day, two for the month, four for the
                    // year, two for the hour and two for the minute; any other text throws, and
                    // the whole customer becomes null.
                    DateTimeFormatter dtf = DateTimeFormat.forPattern("ddMMyyyyHHmm");
                    customer.setBirthdayDate(DateTime.parse(jdata.getString(JsonKeyBirthDate), dtf));
                    customer.setHasAge(true);
                }else{
                    customer.setHasAge(false);
                }
            }
            if (!jdata.isNull(JsonKeyObservation)) {
                customer.setObservation(jdata.getString(JsonKeyObservation));
            }
            if (!jdata.isNull(JsonKeySecuritySocialNumber)) {
                customer.setSecuritySocialNumber(jdata.getString(JsonKeySecuritySocialNumber));
            }

            if (!jdata.isNull(JsonKeyKMP)) {
                customer.setKmPlaineInt(jdata.getInt(JsonKeyKMP));
            }

            if (!jdata.isNull(JsonKeyKMM)) {
                customer.setKmMontagneInt(jdata.getInt(JsonKeyKMM));
            }

            if (!jdata.isNull(JsonKeyKMS)) {
                customer.setKmSpecialInt(jdata.getInt(JsonKeyKMS));
            }

            if (!jdata.isNull(JsonKeyKMType)) {
                customer.setKmType(jdata.getInt(JsonKeyKMType));
            }

            // Runs after all four km values are read, so the derived strings match them.
            customer.BuildKmString();

            if (!jdata.isNull(JsonKeyVitalMutuelle)) {
                customer.vitalMutuelle = Mutuelle.buildFromJSONObject(jdata.getJSONObject(JsonKeyVitalMutuelle));
            }

            if (!jdata.isNull(JsonKeyAttestationMutuelle)) {
                customer.attestationMutuelle = Mutuelle.buildFromJSONObject(jdata.getJSONObject(JsonKeyAttestationMutuelle));
            }

            if (!jdata.isNull(JsonKeyTimeStamp)) {
                customer.timeStamp = jdata.getString(JsonKeyTimeStamp);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Erreur", String.valueOf(e.getMessage()));
            return null;
        }

        return customer;
    }

    /**
     * Each test masks flags with one CustomerFlags bit; for example, flags 3 makes
     * mustMemoriseVital and mustSecureFSE true and the other two tests false.
     */
    public boolean mustMemoriseVital(){
        return (flags & CustomerFlags.MEMORISER_VITAL) == CustomerFlags.MEMORISER_VITAL;
    }
    public boolean mustSecureFSE(){
        return (flags & CustomerFlags.SECURISER_FSE) == CustomerFlags.SECURISER_FSE;
    }
    public boolean hideBirthdayDate(){
        return (flags & CustomerFlags.HIDE_BIRTHDAY_DATE) == CustomerFlags.HIDE_BIRTHDAY_DATE;
    }
    public boolean isEmptyBirthdayDate(){
        return (flags & CustomerFlags.BIRTH_DATE_EMPTY) == CustomerFlags.BIRTH_DATE_EMPTY;
    }

    /**
     * Gives the capitalized first name followed by the upper-cased last name. With no first name
     * it falls back to Person's version; with no last name it gives the capitalized first name
     * alone.
     */
    @Override
    public String getFullName(){
        if(firstName != null && getName() != null)
            return StringHelper.capitalizeString(firstName) + " " + getName().toUpperCase();
        else if(firstName == null)
            return super.getFullName();
        else
            return StringHelper.capitalizeString(firstName);
    }

    /**
     * Same cases as getFullName but with the last name first; a null first name returns the
     * parent's getFullName result.
     */
    @Override
    public String getFullNameInverse(){
        if(firstName != null && getName() != null)
            return getName().toUpperCase() + " " + StringHelper.capitalizeString(firstName);
        else if(firstName == null)
            return super.getFullName();
        else
            return StringHelper.capitalizeString(firstName);
    }

    /**
     * Starts from Person's JSON and adds the Customer fields. Integers are written as decimal
     * text, the birth date is left out when null, and each Mutuelle is nested as its own JSON. The
     * JSON text is turned into bytes with the platform default charset, because getBytes is called
     * with no argument, and then Base64-encoded. Any exception is logged and makes the method
     * return null.
     */
    public String toSerializedJSonBase64(){
        org.json.JSONObject json = null;
        try {
            json = super.toSerializedJSon();

            putJsonParamWithKey(JsonKeyFirstName, firstName, json);
            if(birthdayDate != null) {
                DateTimeFormatter fmt = DateTimeFormat.forPattern("ddMMyyyyHHmm");
                putJsonParamWithKey(JsonKeyBirthDate, birthdayDate.toString(fmt), json);
            }
            putJsonParamWithKey(JsonKeyObservation, observation, json);
            putJsonParamWithKey(JsonKeyFlags, String.valueOf(flags), json);
            putJsonParamWithKey(JsonKeySecuritySocialNumber, securitySocialNumber, json);
            putJsonParamWithKey(JsonKeyKMP, String.valueOf(kmPlaineInt), json);
            putJsonParamWithKey(JsonKeyKMM, String.valueOf(kmMontagneInt), json);
            putJsonParamWithKey(JsonKeyKMS, String.valueOf(kmSpecialInt), json);
            putJsonParamWithKey(JsonKeyKMType, String.valueOf(kmType), json);
            if (getVitalMutuelle() != null) {
                json.put(JsonKeyVitalMutuelle, getVitalMutuelle().toSerializedJSon());
            }
            if (getAttestationMutuelle() != null){
                json.put(JsonKeyAttestationMutuelle, getAttestationMutuelle().toSerializedJSon());
            }
            putJsonParamWithKey(JsonKeyTimeStamp, timeStamp, json);

            String serializedString = json.toString();

            Log.d("Debug Serialized Customer",serializedString);

            return Base64.encodeBytes(serializedString.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Erreur", String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * kmType picks which distance gets the "value-threshold" form: kmPlaine uses 4, kmMontagne 2
     * and kmSpecial 0, while the other two are shown as plain numbers. For example, KMP with
     * kmPlaineInt 12 and kmMontagneInt 0 gives kmPlaine "12-4" and kmMontagne null. Unknoww shows
     * every nonzero distance as "?". A kmType matching no case leaves all three strings unchanged.
     */
    public void BuildKmString(){
        switch (kmType) {
            case eKMType.Unknoww:
                kmMontagne = formatInvalid(kmMontagneInt);
                kmPlaine = formatInvalid(kmPlaineInt);
                kmSpecial = formatInvalid(kmSpecialInt);
                break;
            case eKMType.KMP:
                kmMontagne = formatDefault(kmMontagneInt);
                kmPlaine = formatSeuil(kmPlaineInt, 4);
                kmSpecial = formatDefault(kmSpecialInt);
                break;
            case eKMType.KMM:
                kmMontagne = formatSeuil(kmMontagneInt, 2);
                kmPlaine = formatDefault(kmPlaineInt);
                kmSpecial = formatDefault(kmSpecialInt);
                break;
            case eKMType.KMS:
                kmMontagne = formatDefault(kmMontagneInt);
                kmPlaine = formatDefault(kmPlaineInt);
                kmSpecial = formatSeuil(kmSpecialInt, 0);
                break;
        }

    }

    private String formatDefault(int value) {
        if (value == 0) {
            return null;
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * String.format uses the default locale here; for example, value 7 with seuil 2 gives "7-2".
     */
    private String formatSeuil(int value, int seuil) {
        if (value == 0) {
            return null;
        } else {
            return String.format("%d-%d", value, seuil);
        }
    }

    private String formatInvalid(int value) {
        if (value == 0) {
            return null;
        } else {
            return "?";
        }
    }
}
