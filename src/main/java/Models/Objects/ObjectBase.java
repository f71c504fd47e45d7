/*
 * Base class for models, whose helper adds a JSON value only when it is non-null and not an empty
 * string.
 */
package Models.Objects;

import org.json.JSONObject;

public class ObjectBase {
    protected void putJsonParamWithKey(String key, Object value, JSONObject jsonObj) throws Exception {
        if (value != null && !value.equals(""))
            jsonObj.put(key, value);
    }
}
