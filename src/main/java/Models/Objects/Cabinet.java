/*
 * Parses a Cabinet from JSON. The private constructor makes buildFromJSONObject the only way to
 * create one. The Id key fills key and the Name key fills name; absent or null keys leave those
 * fields null. Any exception makes the method return null.
 */
package Models.Objects;

import android.util.Log;

import org.json.JSONObject;

public class Cabinet extends ObjectBase {

	private static final String JsonKeyKey = "Id";
	private static final String JsonKeyName = "Name";

	private String name;
	private String key;

	private Cabinet(){

	}

	public static Cabinet buildFromJSONObject(JSONObject json) {

		Cabinet cabinet = new Cabinet();

		try{

			if(! json.isNull(JsonKeyKey)) cabinet.setKey(json.getString(JsonKeyKey));

			if(! json.isNull(JsonKeyName)) cabinet.setName(json.getString(JsonKeyName));

		}
		catch (Exception e){
			e.printStackTrace();
			Log.d("Erreur", String.valueOf(e.getMessage()));
			return null;
		}

		return cabinet;
	}

	////////////////////////////////////
	///////////////GETTERS//////////////
	////////////////////////////////////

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
}
