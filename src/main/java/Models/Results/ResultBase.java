/*
 * Holds the status every server reply shares and two ways to read it from JSON. initFromJSONObject
 * maps an integer Result onto eAccessResult and keeps RedirectUrl. initFromJSONObjectAA maps an
 * IsSuccess boolean onto SUCCESS or SERVER_ERROR and keeps Error. The subclass builders in this
 * package call initFromJSONObject first and then read their own keys.
 */
package Models.Results;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultBase
{
		
	/**
	 * A new object starts as SUCCESS, so a result that was never parsed still reads as successful.
	 */
	public ResultBase(){
		result = eAccessResult.SUCCESS;
	}
	
	public ResultBase(eAccessResult result)
	{
		this.result = result;
	}
	
	public static ResultBase BuildFromJSONObject(JSONObject jsonObject, Context context)
	{
		ResultBase result = null;
		
		try
		{
			result = new ResultBase();
			result.initFromJSONObject(jsonObject);			
			
			return result;
		}
		catch (Exception e)
		{
			// Logs only when the exception carries a message; null is returned either way.
			if(e.getMessage() != null)
				Log.d("Parsing JSON", String.valueOf(e.getMessage()));
		}
		return null;
	}
	
	public String getRedirectUrl()
	{
		return redirectUrl;
	}

	public eAccessResult getResult()
	{
		return result;
	}
	public void setResult(eAccessResult result)
	{
		this.result = result;
	}
	protected void initFromJSONObject(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject.isNull(JsonKeyResult))
			result = eAccessResult.SUCCESS;
		else
		{
			// Result is the enum ordinal: 0 SUCCESS, 1 MAINTENANCE, 2 LOGIN_REQUIRED, 3
			// SERVER_ERROR, 4 REDIRECT, 5 ALBUS_ACCOUNT_NOT_VALIDATED. Any other number throws out
			// of the array access.
			int accessResult = jsonObject.getInt(JsonKeyResult);
			eAccessResult[] values = eAccessResult.values();
			result = values[accessResult];
		}
		
		if(!jsonObject.isNull(JsonKeyRedirectUrl))
			redirectUrl = jsonObject.getString(JsonKeyRedirectUrl);
	}
	
	protected void initFromJSONObjectAA(JSONObject jsonObject) throws JSONException
	{
		// getBoolean throws if IsSuccess is missing, unlike initFromJSONObject, which treats a
		// missing Result as SUCCESS.
		if(jsonObject.getBoolean(JsonKeyIsSuccess))
			result = eAccessResult.SUCCESS;
		else
		{
			result = eAccessResult.SERVER_ERROR;
			if(!jsonObject.isNull(JsonKeyError))
				error = jsonObject.getString(JsonKeyError);
		}
	}

	private static final String JsonKeyMaintenanceReason = "MaintenanceReason";
	private static final String JsonKeyResult = "Result";
	private static final String JsonKeyError = "Error";
	private static final String JsonKeyRedirectUrl = "RedirectUrl";
	private static final String JsonKeyIsSuccess = "IsSuccess";
	private eAccessResult result;
	private String redirectUrl;

	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	private String error;
}
