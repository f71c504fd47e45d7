/*
 * Asks the version service whether the installed application version is still valid, sending the
 * version string as _version to GetVersionValidity. The reply arrives in CallFinishedEventOccured,
 * which replaces the raw JSON with a parsed GetVersionValidityResult and forwards the same event
 * to the listener given at construction. A null reply is forwarded unchanged, so that listener
 * must accept a null result.
 */
package Models;

import Models.Results.GetVersionValidityResult;

import android.content.Context;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckVersionModel implements CallFinishedEventListener {

    private Context context;
    private CallFinishedEventListener listener;
    private CallServerTask callServerTask;

    @Override
    public void CallFinishedEventOccured(CallFinishedEvent event) throws Exception {
        JSONObject json = (JSONObject)event.getResult();
        if (json != null){
            Log.d("JSON CONTENT", json.toString());
            event.setResult(GetVersionValidityResult.BuildFromJSONObject(json));
        }
        listener.CallFinishedEventOccured(event);
    }

    public CheckVersionModel(Context context, CallFinishedEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void StartLoadVersion(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("_version", Helper.GetApplicationVersion(context));
        try {
            // The shared caller singleton is rebuilt with the version address and reset again
            // right after execute. The task already holds the instance it was handed, but any
            // later getInstance user must build its own.
            WebServiceCaller.ResetInstance();
            WebServiceCaller.BuildInstance(Helper.GetVersionConnectionAddress(context));
            this.callServerTask = new CallServerTask("GetVersionValidity", params);
            this.callServerTask.addMyEventListener(this);
            this.callServerTask.execute(WebServiceCaller.getInstance());
            WebServiceCaller.ResetInstance();
        }catch(Exception ex) {
            Helper.ShowException(ex, context);
        }
    }
}
