/*
 * Converts a person between JSON and plain fields, and formats the name and address for display.
 * buildFromJSONObject reads each key into a new Person, and toSerializedJSon writes the same keys
 * back. Init copies every field from another Person, so a subclass can take over a parsed result.
 * The static labels are shared by every screen that shows person rows.
 */
package Models.Objects;

import android.util.Log;

import fr.dornebex.albusmobile.Helpers.StringHelper;

import org.json.JSONObject;

/**
 * Identity, address and phones shared by Customer and Prescripteur. The labels below name the
 * rows of the detail screens, which tell them apart by reference: each is its own String object.
 */
public class Person extends ObjectBase {

    /**
     * new String is needed because a literal would be interned and could be the same object as an
     * equal literal elsewhere, which breaks the comparison by reference.
     */
    public static String FULLNAME = new String("Nom");
    public static String NEXTVISITESDATES = new String("Visites");
    public static String ADDRESS1 = new String("Adresse");
    public static String ADDRESS2 = new String("Complément");
    public static String TELFIX = new String("Tél fixe");
    public static String TELPORT = new String("Tél portable");
    public static String OBSERVATION = new String("Observation");
    public static String BIRTHDATE = new String("Date de naissance");
    public static String AGE = new String("Âge");
    public static String SOCIALSECURITYNUMBER = new String("N° de sécurité sociale");
    public static String KMP = new String("Km plaine");
    public static String KMM = new String("Km montagne");
    public static String KMS = new String("Km spécial");

    /**
     * These names are used both when reading and when writing, so renaming one changes the JSON in
     * both directions.
     */
    private static final String JsonKeyKey = "Key";
    private static final String JsonKeyName = "Name";
    private static final String JsonKeyAddress1 = "Address1";
    private static final String JsonKeyAddress2 = "Address2";
    private static final String JsonKeyZipCode = "ZipCode";
    private static final String JsonKeyCity = "City";
    private static final String JsonKeyPhone = "Phone";
    private static final String JsonKeyGsm = "Gsm";
    private static final String JsonKeyLocalityKey = "LocalityKey";

    /**
     * No field has a default; each stays null until a setter, Init or the parser fills it.
     */
    private String key;
    private String name;
    private String address1;
    private String address2;
    private String zipCode;
    private String city;
    private String phone;
    private String gsm;
    private String localityKey;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }

    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }

    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getGsm() { return gsm; }
    public void setGsm(String gsm) { this.gsm = gsm; }

    public String getLocalityKey() { return localityKey; }
    public void setLocalityKey(String localityKey) { this.localityKey = localityKey; }

    /**
     * Copies the Person fields of p.
     */
    protected void Init(Person p) {
        // Every Person field is copied here. A field added to Person must be added here too, or
        // copies made from a parsed Person will lose it.
        key = p.key;
        name = p.name;
        address1 = p.address1;
        address2 = p.address2;
        zipCode = p.zipCode;
        city = p.city;
        phone = p.phone;
        gsm = p.gsm;
        localityKey = p.localityKey;
    }

    /**
     * Missing or null keys leave the fields null. Never returns null: on a failure the fields
     * read so far are kept, since Customer and Prescripteur copy the result.
     */
    public static Person buildFromJSONObject(JSONObject json) {
        Person person = new Person();
        try {
            // isNull is true both for an absent key and for a JSON null, so one check covers both
            // cases.
            if (!json.isNull(JsonKeyKey)) person.key = json.getString(JsonKeyKey);
            if (!json.isNull(JsonKeyName)) person.name = json.getString(JsonKeyName);
            if (!json.isNull(JsonKeyAddress1)) person.address1 = json.getString(JsonKeyAddress1);
            if (!json.isNull(JsonKeyAddress2)) person.address2 = json.getString(JsonKeyAddress2);
            if (!json.isNull(JsonKeyZipCode)) person.zipCode = json.getString(JsonKeyZipCode);
            if (!json.isNull(JsonKeyCity)) person.city = json.getString(JsonKeyCity);
            if (!json.isNull(JsonKeyPhone)) person.phone = json.getString(JsonKeyPhone);
            if (!json.isNull(JsonKeyGsm)) person.gsm = json.getString(JsonKeyGsm);
            if (!json.isNull(JsonKeyLocalityKey)) person.localityKey = json.getString(JsonKeyLocalityKey);
        } catch (Exception e) {
            // Keys after the one that failed are never read, so their fields stay null.
            e.printStackTrace();
            Log.d("Erreur", String.valueOf(e.getMessage()));
        }
        return person;
    }

    /**
     * The same keys as buildFromJSONObject; null and "" fields are left out.
     */
    public JSONObject toSerializedJSon() throws Exception {
        JSONObject json = new JSONObject();
        putJsonParamWithKey(JsonKeyKey, key, json);
        putJsonParamWithKey(JsonKeyName, name, json);
        putJsonParamWithKey(JsonKeyAddress1, address1, json);
        putJsonParamWithKey(JsonKeyAddress2, address2, json);
        putJsonParamWithKey(JsonKeyZipCode, zipCode, json);
        putJsonParamWithKey(JsonKeyCity, city, json);
        putJsonParamWithKey(JsonKeyPhone, phone, json);
        putJsonParamWithKey(JsonKeyGsm, gsm, json);
        putJsonParamWithKey(JsonKeyLocalityKey, localityKey, json);
        return json;
    }

    /**
     * A Person has no first name: the full name is the name.
     */
    public String getFullName() {
        // Gives null when no name was read.
        return name;
    }

    public String getFullNameInverse() {
        // With no separate first name there is nothing to reverse, so this gives the same result
        // as getFullName, null included.
        return getFullName();
    }

    /**
     * Address1, then zip code and city, on two lines or separated by a comma. Address2 has its
     * own row on the detail screens and is left out.
     */
    public String getFullAddress(boolean multiLine) {
        // With asName false, concat only joins the two parts with a space and skips a null or
        // empty one. Zip "75001" and city "Paris" give "75001 Paris"; with both missing the result
        // is "", never null.
        String town = StringHelper.concat(zipCode, city, false);
        // Without address1 only the town is returned, which may be "".
        if (StringHelper.stringIsNullOrEmpty(address1))
            return town;
        // This check comes after the address1 check, so an address with no town gives address1
        // alone, with no trailing separator.
        if (StringHelper.stringIsNullOrEmpty(town))
            return address1;
        // For example, address1 "3 rue Haute" and town "75001 Paris" give "3 rue Haute, 75001
        // Paris" on one line, or the two parts split by a newline when multiLine is true.
        return address1 + (multiLine ? "\n" : ", ") + town;
    }
}
