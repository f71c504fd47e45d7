/*
 * One care act with a name and a quantity, parsed from JSON, plus a label that shows the quantity
 * only when it is above one.
 */
package Models.Objects;

import android.util.Log;

import org.json.JSONObject;

public class Soin extends ObjectBase {

    private static final String JsonKeyName = "Name";
    private static final String JsonKeyQuantity = "Quantity";

    private String name;
    private int quantity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public static Soin buildFromJSONObject(JSONObject json) {
        return new Soin().initWithJSONObject(json);
    }

    /**
     * Fills this instance rather than a new one and returns it. On failure it returns null, and
     * buildFromJSONObject passes that null on, which Treatment relies on to skip the entry.
     */
    public Soin initWithJSONObject(JSONObject json) {
        try {

            if (!json.isNull(JsonKeyName)) {
                name = json.getString(JsonKeyName);
            }
            if (!json.isNull(JsonKeyQuantity)) {
                quantity = json.getInt(JsonKeyQuantity);
            }
            return this;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("Erreur", String.valueOf(ex.getMessage()));
            return null;
        }
    }

    /**
     * A quantity below 2, including 0 or a negative value, shows the bare name. Quantity 3 with
     * name "X" gives "3 x X".
     */
    public String getActeNameWithQuantity() {
        if (getQuantity() < 2) {
            return getName();
        } else {
            return getQuantity() + " x " + getName();
        }
    }

}
