package Models;

import android.os.AsyncTask;
import android.util.Log;

import fr.dornebex.albusmobile.MyApp;
import fr.dornebex.albusmobile.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call to a webservice in asynch mode.
 * At the end of the call, a CallFinishedEvent has to be raised.
 */
public class CallServerTask extends AsyncTask<WebServiceCaller, Void, JSONObject> {
	/** Key use in case of the JSON content has a root object **/
	private static final String RacineKey = "d";
	
	private String methodName;

	private Map<String, String> methodParams;

	/** List of the listener to inform of the end of the call. **/
	protected ArrayList<CallFinishedEventListener> listenerList = new ArrayList<CallFinishedEventListener>();

	public CallServerTask(String p_methodName, Map<String, String> p_methodParams) {
		this.methodName=p_methodName;
		this.methodParams=p_methodParams;
	}
	
	/**
	 * Add an event on the end of the call to the web service.
	 * @param p_listener Listener to be call
	 */
	public void addMyEventListener(CallFinishedEventListener p_listener) {
	    listenerList.add(p_listener);
	}

	/**
	 * Remove a listener
	 * @param p_listener Listener to remove
	 */
	    public void removeMyEventListener(CallFinishedEventListener p_listener) {
	    listenerList.remove(p_listener);
	}
	
	/**
	 * Internal call at the end of the call 
	 * @param p_event Event parameters
	 * @throws Exception 
	 */
	private void FireCallFinishedEvent(CallFinishedEvent p_event) throws Exception
    {
		// Listeners must not add or remove themselves here; changing the list mid-loop throws
		// ConcurrentModificationException.
		for (CallFinishedEventListener listener : listenerList) {
			listener.CallFinishedEventOccured(p_event);
		}
    }

	/**
	 * Only the first caller is used. Any failure, including invalid JSON, returns null, which
	 * reaches listeners as a null result.
	 */
	@Override
	protected JSONObject doInBackground(WebServiceCaller... caller) {
		try {
			String result = caller[0].webGetString(this.methodName, this.methodParams);
			JSONObject jObject=new JSONObject(result);
			return extractTheDRoot(jObject);
		} catch (Exception ex) {
			if(ex.getMessage()!=null){
				Log.d("Erreur JSON", String.valueOf(ex.getMessage()));
			}
		}

		return null;
	}

	/**
	 * Retrieve the real JSON object in case of it has a root object
	 * @param p_jsonObject JSON result from the call
	 * @return The real JSON object.
	 * @throws JSONException
	 */
	public static JSONObject extractTheDRoot(JSONObject p_jsonObject) throws JSONException {
		// Unwraps a top-level "d" object when present, so callers get the same shape either way. A
		// "d" that is not an object throws JSONException.
		if (p_jsonObject.has(RacineKey))
			return p_jsonObject.getJSONObject(RacineKey);
		else
			return p_jsonObject;
	}

	/**
	 * Runs on the main thread. If one listener throws, the error is logged and the remaining
	 * listeners are skipped.
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		try {
			FireCallFinishedEvent(new CallFinishedEvent(this, result));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Erreur " + MyApp.getContext().getResources().getString(R.string.app_name), "Erreur lors de l'appel au serveur dans onPostExecute", e);
		}
	}

    public String getMethodName() {
        return methodName;
    }
}
