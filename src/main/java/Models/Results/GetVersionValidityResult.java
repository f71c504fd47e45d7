/*
 * Turns a server JSON reply into a version check result. The shared result code and redirect URL
 * come from the base parser, then an optional message and store link are read, and the validity is
 * taken from an integer code. Any parse error is logged and null is returned instead of a partly
 * filled object.
 */
package Models.Results;

import android.util.Log;

import org.json.JSONObject;

public class GetVersionValidityResult extends ResultBase
{
	private eVersionValidity versionValidity;
	private String validityMessage;
	private String versionAndroidMarketUrl;
	
	public eVersionValidity getVersionValidity()
	{
		return versionValidity;
	}
	public void setVersionValidity(eVersionValidity versionValidity)
	{
		this.versionValidity = versionValidity;
	}
	public String getValidityMessage()
	{
		return validityMessage;
	}
	public void setValidityMessage(String validityMessage)
	{
		this.validityMessage = validityMessage;
	}	
	public String getVersionAndroidMarketUrl()
	{
		return versionAndroidMarketUrl;
	}
	public void setVersionAndroidMarketUrl(String versionAndroidMarketUrl)
	{
		this.versionAndroidMarketUrl = versionAndroidMarketUrl;
	}
	
	public static GetVersionValidityResult BuildFromJSONObject(JSONObject jsonObject)
	{
		GetVersionValidityResult result = new GetVersionValidityResult();
		
		try
		{						
			result.initFromJSONObject(jsonObject);
			if(!jsonObject.isNull(JsonKeyMessage))
				result.setValidityMessage(jsonObject.getString(JsonKeyMessage));
			if(!jsonObject.isNull(JsonKeyAndroideLink))
				result.setVersionAndroidMarketUrl(jsonObject.getString(JsonKeyAndroideLink));	
			// A missing or JSON null Validity counts as VersionValide. Otherwise the integer is
			// used as an index into eVersionValidity, so 1 gives VersionEndOfLife and 2 gives
			// VersionDisaproved.
			if(jsonObject.isNull(JsonKeyValidity))
				result.setVersionValidity(eVersionValidity.VersionValide);
			else
			{
				int versionValidity = jsonObject.getInt(JsonKeyValidity);
				eVersionValidity[] values = eVersionValidity.values();
				// A negative or too large index throws here, and the catch below turns that into a
				// null return.
				result.setVersionValidity(values[versionValidity]);
			}
			
			return result;
		}
		catch (Exception e)
		{
			Log.d("Parsing JSON", String.valueOf(e.getMessage()));
		}
		return null;
	}
	
	private static final String JsonKeyValidity = "Validity";

	private static final String JsonKeyMessage = "Message";

	private static final String JsonKeyAndroideLink = "AndroideLink";	
}
