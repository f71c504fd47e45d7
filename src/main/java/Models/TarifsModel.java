/*
 * Loads the tariff list from the server's GetTarifs action, with no parameters, and forwards the
 * outcome to the listener given at construction. StartLoadTarifs starts the call with this object
 * as the task's listener. The callback replaces the event's JSON with a GetTarifsResult before
 * passing the event on.
 */
package Models;

import Models.Results.GetTarifsResult;

import android.content.Context;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TarifsModel implements CallFinishedEventListener {

	@Override
	public void CallFinishedEventOccured(CallFinishedEvent evt) throws Exception {
		JSONObject jsonObj = (JSONObject)evt.getResult();
		if (jsonObj != null) {
			Log.d("JSON CONTENT", jsonObj.toString());

			evt.setResult(GetTarifsResult.BuildFromJSONObject(jsonObj));
		}

		// This line is reached even when the JSON is null, so the listener then gets the event
		// unconverted and must handle a null result.
		listener.CallFinishedEventOccured(evt);
	}
	
	private Context context;
	private CallFinishedEventListener listener;

	public TarifsModel(Context context, CallFinishedEventListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}
	
	private CallServerTask callServerTask;

	public void StartLoadTarifs() {
		Map<String, String> paramList = new HashMap<String, String>();		
		
		try {
			WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(context));
			
			callServerTask = new CallServerTask("GetTarifs", paramList);
			callServerTask.addMyEventListener(this);
			callServerTask.execute(WebServiceCaller.getInstance());
		} catch (Exception e) {
			Helper.ShowException(e, context);
		}
	}
}
