/*
 * A price entry: a quoted key, two prices and a group, all kept as the strings the JSON supplies.
 * It can be copied or parsed from JSON.
 */
package Models.Objects;

import android.util.Log;

import org.json.JSONObject;

public class Tarif extends ObjectBase {

    private static final String JsonKeyQuotedCle = "QuotedCle";
    private static final String JsonKeyPrice100 = "Price100";
    private static final String JsonKeyPrice50 = "Price50";
    private static final String JsonKeyGroup = "Group";

    /**
     * Prices stay as text and are never parsed to numbers here, so callers must convert them and
     * their formatting is kept as received.
     */
    private String quotedCle;
    private String price100;
    private String price50;
    private String groupe;

    public String getQuotedCle() {
        return quotedCle;
    }

    public void setQuotedCle(String quotedCle) {
        this.quotedCle = quotedCle;
    }

    public String getPrice100() {
        return price100;
    }

    public void setPrice100(String price100) {
        this.price100 = price100;
    }

    public String getPrice50() {
        return price50;
    }

    public void setPrice50(String price50) {
        this.price50 = price50;
    }

    public String getGroupe() {
        return groupe;
    }

    public void setGroupe(String groupe) {
        this.groupe = groupe;
    }

    /**
     * Copies all four fields. They are immutable strings, so the copy can be changed without
     * affecting the source.
     */
    public Tarif(Tarif tarif) {
        quotedCle = tarif.quotedCle;
        price100 = tarif.price100;
        price50 = tarif.price50;
        groupe = tarif.groupe;
    }

    public Tarif() {

    }

    /**
     * The Group key fills groupe. A missing key leaves its field null, and any failure is logged
     * and yields null.
     */
    public static Tarif buildFromJSONObject(JSONObject json) {
        Tarif tarif = new Tarif();
        try {

            if (!json.isNull(JsonKeyQuotedCle)) {
                tarif.quotedCle = json.getString(JsonKeyQuotedCle);
            }
            if (!json.isNull(JsonKeyPrice100)) {
                tarif.price100 = json.getString(JsonKeyPrice100);
            }
            if (!json.isNull(JsonKeyPrice50)) {
                tarif.price50 = json.getString(JsonKeyPrice50);
            }

            if (!json.isNull(JsonKeyGroup)) {
                tarif.groupe = json.getString(JsonKeyGroup);
            }

            return tarif;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("Erreur", String.valueOf(ex.getMessage()));
            return null;
        }
    }
}
