/*
 * Reads a name and a NeedInformedDoctor value from a JSONObject into a DispMedic.
 */
package Models.Objects;

import android.util.Log;

import org.json.JSONObject;

public class DispMedic extends ObjectBase {
    private String name;
    /**
     * A Boolean object, so it stays null when the key is missing or null, which is distinct from
     * false; only buildFromJSONObject sets it.
     */
    private Boolean needInformedDoctor;

    private static final String JsonKeyName = "Name";
    private static final String JsonKeyNeedInformedDoctor = "NeedInformedDoctor";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getNeedInformedDoctor() {
        return needInformedDoctor;
    }


    /**
     * Any exception, such as a non-boolean NeedInformedDoctor value, is logged and makes the
     * method return null.
     */
    public static DispMedic buildFromJSONObject(JSONObject jdata) {

        DispMedic medic = new DispMedic();

        try {
            // Extraction des données

                if (!jdata.isNull(JsonKeyName)) {
                    medic.setName(jdata.getString(JsonKeyName));
                }
                if (!jdata.isNull(JsonKeyNeedInformedDoctor)) {
                    medic.needInformedDoctor = jdata.getBoolean(JsonKeyNeedInformedDoctor);
                }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Erreur", String.valueOf(e.getMessage()));
            return null;
        }

        return medic;
    }


}
