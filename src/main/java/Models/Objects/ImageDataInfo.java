/*
 * Holds a record of size, md5, extension, document type, link id, date, description, client id and
 * prescription type, and converts it to and from JSON under the key constants below.
 * buildFromJSONObject fills a fresh instance key by key, toSerializedJSon writes the same keys
 * back, and toSerializedJSonBase64 wraps that JSON text in Base64. Both enum fields travel as
 * integers and the date as a twelve-digit string, so any reader or writer of this JSON must use
 * those forms.
 */
package Models.Objects;

import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Base64;
import fr.dornebex.albusmobile.MyApp;
import fr.dornebex.albusmobile.R;
import fr.dornebex.albusmobile.SelectPrescriptionTypeActivity;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class ImageDataInfo extends ObjectBase
{
	private int size;
	private String md5;
	private String extension;
	/**
	 * Travels as its ordinal in both directions, so it depends on the enum's declaration order.
	 */
	private GedDocType.eGedDocType type;
	private String linkId;
	private DateTime date;
	private String dataDescription;
	private String clientId;
	private SelectPrescriptionTypeActivity.ePrescriptionType prescriptionType;
	
	// Setters and getters
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size;	}
	public String getMd5() { return md5; }
	public void setMd5(String md5) { this.md5 = md5; }
	public String getExtension() { return extension; }
	public void setExtension(String extension) { this.extension = extension; }
	public GedDocType.eGedDocType getType() { return type; }
	public void setType(GedDocType.eGedDocType type) { this.type = type; }
	public String getLinkId() { return linkId; }
	public void setLinkId(String linkId) { this.linkId = linkId; }
	public DateTime getDate() { return date; }
	public void setDate(DateTime date) { this.date = date; }
	public String getDataDescription() { return dataDescription;	}
	public void setDataDescription(String dataDescription) { this.dataDescription = dataDescription; }
	public String getClientId() { return clientId; }
	public void setClientId(String clientId) { this.clientId = clientId; }
	public SelectPrescriptionTypeActivity.ePrescriptionType getPrescriptionType() {return prescriptionType;}
	public void setPrescriptionType( SelectPrescriptionTypeActivity.ePrescriptionType prescriptionType) { this.prescriptionType = prescriptionType; }


	/**
	 * Keys shared by parsing and serialization; the description field travels under "Description",
	 * not under its field name.
	 */
	private static final String JsonKeySize = "Size";
	private static final String JsonKeyMd5 = "Md5";
	private static final String JsonKeyExtension = "Extension";
	private static final String JsonKeyType = "Type";
	private static final String JsonKeyLinkId = "LinkId";
	private static final String JsonKeyDate = "Date";
	private static final String JsonKeyDataDescription = "Description";
	private static final String JsonKeyClientId = "ClientId";
	private static final String JsonKeyPrescriptionType = "PrescriptionType";
	
	public ImageDataInfo()
	{
		
	}
	
	/**
	 * Shallow copy: strings, enums and the Joda DateTime are immutable, so sharing references with
	 * other is enough; other must not be null.
	 */
	public ImageDataInfo(ImageDataInfo other)
	{
		super();
        
        this.size = other.size;
        this.md5 = other.md5;
        this.extension = other.extension;
        this.type = other.type;
        this.linkId = other.linkId;
        this.date = other.date;
        this.dataDescription = other.dataDescription;
        this.clientId = other.clientId;
        this.prescriptionType = other.prescriptionType;
	}
	
	/**
	 * Sets only keys that are present and non-null, so absent keys leave 0 for size and null
	 * elsewhere. Any error discards the partly filled object, logs it and returns null.
	 */
	public static ImageDataInfo buildFromJSONObject(JSONObject json)
	{
		ImageDataInfo result = new ImageDataInfo();
		
		try
		{
			if(json.isNull(JsonKeySize) == false)
				result.size = json.getInt(JsonKeySize);

			if(json.isNull(JsonKeyMd5) == false)
				result.md5 = json.getString(JsonKeyMd5);

			if(json.isNull(JsonKeyExtension) == false)
				result.extension = json.getString(JsonKeyExtension);

			// The number is an index into the enum's declaration order; an out-of-range value
			// throws, so the method returns null.
			if(json.isNull(JsonKeyType) == false)
				result.type = GedDocType.eGedDocType.values()[json.getInt(JsonKeyType)];

			if(json.isNull(JsonKeyLinkId) == false)
				result.linkId = json.getString(JsonKeyLinkId);

			// Twelve digits with no separators: day, month, four-digit year, 24-hour hour, minute;
			// any other layout fails to parse and yields null.
			DateTimeFormatter dtf = DateTimeFormat.forPattern("ddMMyyyyHHmm");
			if(json.isNull(JsonKeyDate) == false)
				result.date = DateTime.parse(json.getString(JsonKeyDate), dtf);

			if(json.isNull(JsonKeyDataDescription) == false)
				result.dataDescription = json.getString(JsonKeyDataDescription);

			if(json.isNull(JsonKeyClientId) == false)
				result.clientId = json.getString(JsonKeyClientId);

			// Read as a position in values(), while serialization writes getValue().
			if(json.isNull(JsonKeyPrescriptionType) == false)
				result.setPrescriptionType( SelectPrescriptionTypeActivity.ePrescriptionType.values()[json.getInt(JsonKeyPrescriptionType)]);
			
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
	 * type must be non-null because its ordinal is taken unconditionally; a null date or
	 * prescription type is simply left out. Exceptions propagate to the caller.
	 */
	public JSONObject toSerializedJSon() throws Exception
	{
		JSONObject json = new JSONObject();

        putJsonParamWithKey(JsonKeySize, this.size, json);
        putJsonParamWithKey(JsonKeyMd5, this.md5, json);
        putJsonParamWithKey(JsonKeyExtension, this.extension, json);
        putJsonParamWithKey(JsonKeyType, this.type.ordinal(), json);
        putJsonParamWithKey(JsonKeyLinkId, this.linkId, json);

        if(this.date != null)
            putJsonParamWithKey(JsonKeyDate, this.date.toString("ddMMyyyyHHmm"), json);

        putJsonParamWithKey(JsonKeyDataDescription, this.dataDescription, json);
        putJsonParamWithKey(JsonKeyClientId, this.clientId, json);
        if(this.prescriptionType != null)
            putJsonParamWithKey(JsonKeyPrescriptionType, this.prescriptionType.getValue(), json);

		Log.d(MyApp.getContext().getResources().getString(R.string.app_name), "Serialized ImageDataInfo : " + json.toString());

		return json;
	}

	/**
	 * Base64-encodes the JSON text's bytes in the platform default charset; any failure, including
	 * a null type, is logged and null is returned.
	 */
	public String toSerializedJSonBase64()
	{
		String result = null;
		try 
		{
			result = Base64.encodeBytes(toSerializedJSon().toString().getBytes());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Erreur", String.valueOf(e.getMessage()));
		}
		return result;
	}
}
