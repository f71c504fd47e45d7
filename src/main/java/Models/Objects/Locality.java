/*
 * A record keyed by a string key, with city, zip code and four int fields, readable from JSON and
 * writable as Base64-encoded JSON text. buildFromJSONObject and toSerializedJSonBase64 use the
 * same seven keys, so text produced by the writer, once decoded, can be read back by the reader.
 */
package Models.Objects;

import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Base64;

import org.json.JSONObject;

public class Locality extends ObjectBase
{
	private String key;
	private String city;
	private String zipCode;
	/**
	 * kmp, kms, kmm and kmType default to 0 when their key is absent from the JSON.
	 */
	private int kmp;
	private int kms;
	private int kmm;
	private int kmType;
	
	// Setters and getters
	public String getKey() { return key;	}
	public void setKey(String key) { this.key = key; }
	
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }

	public String getZipCode() { return zipCode; }
	public void setZipCode(String zipCode) { this.zipCode = zipCode; }

	public int getKmp() { return kmp; }
	public void setKmp(int kmp) { this.kmp = kmp; }

	public int getKms() { return kms; }
	public void setKms(int kms) { this.kms = kms; }

	public int getKmm() { return kmm; }
	public void setKmm(int kmm) { this.kmm = kmm; }

	public int getKmType() { return kmType; }
	public void setKmType(int kmType) { this.kmType = kmType; }

	private static final String JsonKeyKey = "Key";
	private static final String JsonKeyCity = "City";
	private static final String JsonKeyZipCode = "ZipCode";
	private static final String JsonKeyKMP = "KMP";
	private static final String JsonKeyKMS = "KMS";
	private static final String JsonKeyKMM = "KMM";
	private static final String JsonKeyKMT = "KMT";
	
	public Locality()
	{
		
	}
	
	/**
	 * Fills only keys that are present and non-null; any exception while reading discards the
	 * partial object and returns null.
	 */
	public static Locality buildFromJSONObject(JSONObject json)
	{
		Locality result = new Locality();
		
		try
		{
			if(json.isNull(JsonKeyKey) == false)
				result.key = json.getString(JsonKeyKey);
			
			if(json.isNull(JsonKeyCity) == false)
				result.city = json.getString(JsonKeyCity);
			
			if(json.isNull(JsonKeyZipCode) == false)
				result.zipCode = json.getString(JsonKeyZipCode);
			
			// getInt also coerces numeric strings, which is how the values written by
			// toSerializedJSonBase64 come back as ints.
			if(json.isNull(JsonKeyKMP) == false)
				result.kmp = json.getInt(JsonKeyKMP);

			if(json.isNull(JsonKeyKMS) == false)
				result.kms = json.getInt(JsonKeyKMS);

			if(json.isNull(JsonKeyKMM) == false)
				result.kmm = json.getInt(JsonKeyKMM);
			
			if(json.isNull(JsonKeyKMT) == false)
				result.kmType = json.getInt(JsonKeyKMT);
			
		}
		catch (Exception e)
		{
			result = null;
			e.printStackTrace();
			Log.d("Erreur", String.valueOf(e.getMessage()));
		}
		
		return result;
	}

	/**
	 * Encodes the JSON text's bytes, in the platform default charset, to Base64; any failure is
	 * logged and null is returned.
	 */
	public String toSerializedJSonBase64()
	{
		String result = null;
		try
		{
			JSONObject json = new JSONObject();

            putJsonParamWithKey(JsonKeyKey, this.key, json);
            putJsonParamWithKey(JsonKeyCity, this.city, json);
            putJsonParamWithKey(JsonKeyZipCode, this.zipCode, json);
            // The int fields go out as strings, for example a kmp of 12 is written as "12"; the
            // order of keys in the object does not matter.
            putJsonParamWithKey(JsonKeyKMP, String.valueOf(this.kmp), json);
            putJsonParamWithKey(JsonKeyKMM, String.valueOf(this.kmm), json);
            putJsonParamWithKey(JsonKeyKMS, String.valueOf(this.kms), json);
            putJsonParamWithKey(JsonKeyKMT, String.valueOf(this.kmType), json);
			
			Log.d("Debug Serialized Locality", json.toString());

			result = Base64.encodeBytes(json.toString().getBytes());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Erreur", String.valueOf(e.getMessage()));
		}
		return result;
	}
}
