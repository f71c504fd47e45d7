/*
 * A prescriber: a Person with an identifier and a private phone, built from the Person JSON plus
 * two extra keys. PRIVATEPHONE and IDENTIFIANT are display labels. getFormatedIdentifiant groups
 * the identifier for display.
 */
package Models.Objects;

import android.util.Log;

import org.json.JSONObject;

public class Prescripteur extends Person {

    public static String PRIVATEPHONE = "Tél personnel";
    public static String IDENTIFIANT = "Identifiant";

    private static final String JsonKeyInvoicingNumber = "InvoicingNumber";
    private static final String JsonKeyPrivatePhone = "PrivatePhone";

    private String prescripteurId;
    private String privatePhone;

    /**
     * Person fields are copied through Init, and the prescriber fields stay null.
     */
    public Prescripteur(Person person) {
        Init(person);
    }

    /**
     * Copies Person fields through Init, then the two prescriber fields, which are immutable
     * strings.
     */
    public Prescripteur(Prescripteur prescripteur) {
        Init(prescripteur);
        prescripteurId = prescripteur.prescripteurId;
        privatePhone = prescripteur.privatePhone;
    }

    public String getPrescripteurId() {
        return prescripteurId;
    }

    public void setPrescripteurId(String prescripteurId) {
        this.prescripteurId = prescripteurId;
    }

    public String getPrivatePhone() {
        return privatePhone;
    }

    public void setPrivatePhone(String privatePhone) {
        this.privatePhone = privatePhone;
    }

    /**
     * Person fields are parsed first by Person.buildFromJSONObject. The identifier comes from the
     * InvoicingNumber key. A missing key leaves its field null, and a failure while reading the
     * two extra keys is logged and returns null.
     */
    public static Prescripteur buildPrescFromJSONObject(JSONObject json) {
        Person person = buildFromJSONObject(json);
        Prescripteur prescripteur = new Prescripteur(person);
        try {

            if (!json.isNull(JsonKeyInvoicingNumber)) {
                prescripteur.prescripteurId = json.getString(JsonKeyInvoicingNumber);
            }
            if (!json.isNull(JsonKeyPrivatePhone)) {
                prescripteur.privatePhone = json.getString(JsonKeyPrivatePhone);
            }

            return prescripteur;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("Erreur", String.valueOf(ex.getMessage()));
            return null;
        }
    }

    /**
     * A null identifier gives "". Identifiers shorter than 9 characters come back unchanged.
     * Longer ones are cut into groups of 2, 1, 5 and 1 characters, and anything after the ninth
     * character is dropped: "123456789" gives "12 3 45678 9".
     */
    public String getFormatedIdentifiant() {
        if (prescripteurId == null) {
            return "";
        }

        if (prescripteurId.equals("") || prescripteurId.length() < 9) {
            return prescripteurId;
        }

        return prescripteurId.substring(0, 2) + " " + prescripteurId.substring(2, 3) + " " + prescripteurId.substring(3, 8) + " " + prescripteurId.substring(8, 9);
    }
}
