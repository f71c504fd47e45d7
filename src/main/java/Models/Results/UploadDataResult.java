/*
 * Parses the reply to a data upload, extending the base status with an eUploadDataStatus. The
 * overridden initFromJSONObject runs the base parse before reading Status, so either builder sets
 * both values. When a context is given, a parse failure is also shown to the user on the main
 * thread.
 */
package Models.Results;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDataResult extends ResultBase
{
	private eUploadDataStatus uploadStatus;
	
	public UploadDataResult()
	{
		// Defaults to Success, so a result built without JSON reads as successful.
		this(eUploadDataStatus.Success);
	}
	public UploadDataResult(eUploadDataStatus uploadStatus)
	{
		this.uploadStatus = uploadStatus;
	}
	
	public static UploadDataResult BuildFromJSONObject(JSONObject jsonObject)
	{
		// With a null context, a parse failure is only logged.
		return BuildFromJSONObject(null, jsonObject);
	}
	public static UploadDataResult BuildFromJSONObject(final Context _context, JSONObject jsonObject)
	{
		try
		{						
			UploadDataResult result = new UploadDataResult();
			result.initFromJSONObject(jsonObject);
			return result;
		}
		catch (final Exception ex)
		{
			Log.d("Parsing JSON", String.valueOf(ex.getMessage()));
			if(_context != null)
				new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					Helper.ShowMessage(_context, "Erreur détails 4", ex.getMessage() + "\n" + Log.getStackTraceString(ex));					
				}
			});
		}
		return null;
	}

	public eUploadDataStatus getUploadStatus()
	{
		return uploadStatus;
	}
	
	@Override
	protected void initFromJSONObject(JSONObject jsonObject) throws JSONException
	{			
		super.initFromJSONObject(jsonObject);
		if(jsonObject.isNull(JsonKeyStatus))
			this.uploadStatus = eUploadDataStatus.Success;
		else
			this.uploadStatus = eUploadDataStatus.values()[jsonObject.getInt(JsonKeyStatus)];
	}
	
	private static final String JsonKeyStatus = "Status";
}
