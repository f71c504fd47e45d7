/*
 * Builds the reply to a cabinet login from JSON. Base fields are parsed first, then each of the
 * four associated-person strings is copied only when present and not null, leaving its field null
 * otherwise. When a redirect URL is sent it is also passed to the static Helper.setServerAddress,
 * so parsing this reply acts beyond the returned object.
 */
package Models.Results;

import fr.dornebex.albusmobile.Helpers.Helper;

import org.json.JSONObject;

public class LogToCabinetResult extends ResultBase {

	public LogToCabinetResult() {
		
	}
	
	public static LogToCabinetResult BuildFromJSONObject(JSONObject jsonObject)
	{
		LogToCabinetResult result = new LogToCabinetResult();
		
		try
		{						
			result.initFromJSONObject(jsonObject);
			if(!jsonObject.isNull(JsonKeyHpAssociatedId))
				result.setHpAssociatedId(jsonObject.getString(JsonKeyHpAssociatedId));
			if(!jsonObject.isNull(JsonKeyHpAssociatedFirstName))
				result.setHpAssociatedFirstName(jsonObject.getString(JsonKeyHpAssociatedFirstName));
			if(!jsonObject.isNull(JsonKeyHpAssociatedLastName))
				result.setHpAssociatedLastName(jsonObject.getString(JsonKeyHpAssociatedLastName));
			if(!jsonObject.isNull(JsonKeyHpAssociatedColor))
				result.setHpAssociatedColor(jsonObject.getString(JsonKeyHpAssociatedColor));
			// This runs after initFromJSONObject, which reads the same "RedirectUrl" key, so
			// getRedirectUrl on the result returns this same URL.
			if(!jsonObject.isNull(JsonKeyRedirectUrl))
			{
				String url = jsonObject.getString(JsonKeyRedirectUrl);
				// This is the last step that can run before the return, so a parse failure never
				// happens after the server address has been changed.
				Helper.setServerAddress(url);				
			}
			return result;
		}
		catch (Exception e)
		{			
			e.printStackTrace();
		}
		// Callers get null rather than a partial result whenever the base parse or any getString
		// throws.
		return null;
	}
	
	private static final String JsonKeyHpAssociatedId = "HpAssociatedId";
	private static final String JsonKeyHpAssociatedFirstName = "HpAssociatedFirstName";
	private static final String JsonKeyHpAssociatedLastName = "HpAssociatedLastName";
	private static final String JsonKeyHpAssociatedColor = "HpAssociatedColor";
	private static final String JsonKeyRedirectUrl = "RedirectUrl";

	public String getHpAssociatedId() {
		return hpAssociatedId;
	}
	public void setHpAssociatedId(String hpAssociatedId) {
		this.hpAssociatedId = hpAssociatedId;
	}
	public String getHpAssociatedFirstName() {
		return hpAssociatedFirstName;
	}
	public void setHpAssociatedFirstName(String hpAssociatedFirstName) {
		this.hpAssociatedFirstName = hpAssociatedFirstName;
	}
	public String getHpAssociatedLastName() {
		return hpAssociatedLastName;
	}
	public void setHpAssociatedLastName(String hpAssociatedLastName) {
		this.hpAssociatedLastName = hpAssociatedLastName;
	}
	public String getHpAssociatedColor() {
		return hpAssociatedColor;
	}
	public void setHpAssociatedColor(String hpAssociatedColor) {
		this.hpAssociatedColor = hpAssociatedColor;
	}
	private String hpAssociatedId;
	private String hpAssociatedFirstName;
	private String hpAssociatedLastName;
	private String hpAssociatedColor;
}
