/*
 * Holds a simple name and label pair read from server JSON by buildFromJSONObject. Both fields are
 * optional, and the builder returns null if reading throws.
 */
package Models.Objects;

import android.util.Log;

import org.json.JSONObject;

public class Nomenclature extends ObjectBase{
    private static final String JsonKeyLibelle = "Libelle";
    private static final String JsonKeyName = "Name";

    private String name;
    private String libelle;

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Construit une nomenclature à partir des données du serveur
     */
    public static Nomenclature buildFromJSONObject(JSONObject jsonObject) {
        Nomenclature retour = new Nomenclature();
        // A missing or JSON null key leaves that field null rather than failing. Any exception
        // thrown while reading discards the object and returns null.
        try {
            if (!jsonObject.isNull(JsonKeyLibelle)) {
                retour.setLibelle(jsonObject.getString(JsonKeyLibelle));
            }
            if (!jsonObject.isNull(JsonKeyName)) {
                retour.setName(jsonObject.getString(JsonKeyName));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Erreur", String.valueOf(e.getMessage()));
            retour = null;
        }
        return retour;
    }
}
