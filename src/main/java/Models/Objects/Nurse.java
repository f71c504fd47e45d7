/*
 * Represents an agenda participant identified by a mandatory key, read from server JSON together
 * with an optional name, first name and colour. The constructor decides once whether the key
 * equals the agenda's fake-nurse key. getFullName then passes the inverse of that flag to
 * StringHelper.concat.
 */
package Models.Objects;

import android.util.Log;

import fr.dornebex.albusmobile.AgendaActivity;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import org.json.JSONObject;

public class Nurse extends ObjectBase{

    private String key;
    private String name;
    private String firstName;
    private String color;
    private boolean isFakeNurse;

    private static final String JsonKeyKey = "Key";
    private static final String JsonKeyName = "Name";
    private static final String JsonKeyFirstName = "FirstName";
    private static final String JsonKeyColor = "AgendaColor";


    public Nurse(String key)
    {
        // The key must be non-null here because equals is called on it, which buildFromJSONObject
        // guarantees. A later setKey does not recompute isFakeNurse.
        setKey(key);
        isFakeNurse = getKey().equals(AgendaActivity.FAKE_NURSE_KEY);
    }

    /**
     * Construit une nurse à partir des données du serveur
     */
    public static Nurse buildFromJSONObject(JSONObject jsonObject) {

        Nurse retour = null;
        try {
            // A missing or JSON null key throws, and the catch below turns that into a null
            // result. The remaining fields are optional.
            if (!jsonObject.isNull(JsonKeyKey)) {
                retour = new Nurse(jsonObject.getString(JsonKeyKey));
            }
            else
            {
                throw new NullPointerException("La clé du Nurse doit être définie.");
            }

            if (!jsonObject.isNull(JsonKeyName)) {
                retour.setName(jsonObject.getString(JsonKeyName));
            }

            if (!jsonObject.isNull(JsonKeyFirstName)) {
                retour.setFirstName(jsonObject.getString(JsonKeyFirstName));
            }

            // The colour is read from AgendaColor and kept as the raw string.
            if (!jsonObject.isNull(JsonKeyColor)) {
                retour.setColor(jsonObject.getString(JsonKeyColor));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Erreur", String.valueOf(e.getMessage()));
            retour = null;
        }
        return retour;
    }


    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }

    public String getFullName()
    {
        return StringHelper.concat(this.firstName, this.name, !isFakeNurse);
    }

    public boolean isFakeNurse() {
        return isFakeNurse;
    }
}
