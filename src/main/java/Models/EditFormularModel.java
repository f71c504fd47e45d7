/*
 * Base for form models that bind string keys to views or preferences, then read and validate their
 * values. Subclasses register each field with addBinding, read it with getString or getInt, and
 * check it with the test methods. A failing test shows the given title and message and returns
 * false, while an unknown key or an unsupported binding throws.
 */
package Models;

import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class EditFormularModel extends ServerCallModel {

    /**
     * Keys are unique, so adding the same key again replaces the earlier binding.
     */
    private Map<String, Object> bindings = new HashMap<String, Object>();

    public void addBinding(String key, View value) {
        bindings.put(key, value);
    }

    public void addBinding(String key, Preference value) {

        bindings.put(key, value);
    }

    private Object getBinding(String key) throws Exception{
        if (bindings.containsKey(key)){
            return bindings.get(key);
        }else{
            throw new Exception(String.format("La clé %s n'existe pas", key));
        }
    }

    protected String getString(String key) throws Exception {
        Object obj = this.getBinding(key);
        // Only TextView bindings, including subclasses such as EditText, can be read. A Preference
        // binding is stored but reading it throws.
        if (obj instanceof TextView){
            return ((TextView)obj).getText().toString();
        }else {
            throw new Exception("Ce type de View n'est pas supporté");
        }
    }

    protected int getInt(String key) throws Exception {
        String value = getString(key);
        // Example: "42" gives 42, while "4a" throws with that text in the message.
        if (StringHelper.isInt(value)){
            return StringHelper.ParseInt(value);
        }else{
            throw new Exception(String.format("'%s' n'est pas reconnu comme un entier", value));
        }
    }

    protected boolean testNotEmpty(String viewKey, String title, String message) throws Exception {
        if (StringHelper.stringIsNullOrWhiteSpace(getString(viewKey))){
            Helper.ShowMessage(this.getContext(), title, message);
            return false;
        }
        return true;
    }

    /**
     * Bounds are inclusive: with min 1 and max 10, both 1 and 10 pass. A non-integer field throws
     * instead of showing the message.
     */
    protected boolean testInt(String viewKey, int minValue, int maxValue, String title, String message) throws Exception {
        int value = getInt(viewKey);
        if (value < minValue || value > maxValue){
            Helper.ShowMessage(this.getContext(), title, message);
            return false;
        }
        return true;
    }

    protected boolean testEmail(String viewKey, String title, String message) throws Exception {
        if (!StringHelper.isEmail(getString(viewKey))){
            Helper.ShowMessage(this.getContext(), title, message);
            return false;
        }
        return true;
    }

    protected boolean testPhone(String viewKey, String title, String message) throws Exception {
        if (!StringHelper.isPhone(getString(viewKey))){
            Helper.ShowMessage(this.getContext(), title, message);
            return false;
        }
        return true;
    }

}
