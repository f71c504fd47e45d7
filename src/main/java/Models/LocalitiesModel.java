/*
 * Loads the list of localities from the data web service, and falls back to a copy cached in the
 * default shared preferences when the device is offline or the call returns nothing.
 * StartLoadLocalities either reads the cache at once or starts a CallServerTask, whose completion
 * comes back to CallFinishedEventOccured because this object registers itself as the task's
 * listener. A successful response is stored as raw JSON text under a fixed preference key before
 * it reaches the listener. That stored copy is what later offline loads rebuild.
 */
package Models;

import Models.Results.GetLocalitiesResult;
import Models.Results.eAccessResult;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.R;

import java.util.HashMap;

import org.json.JSONObject;

public class LocalitiesModel implements CallFinishedEventListener {

	/**
	 * Fixed preference key for the last successful response text. The writer in
	 * CallFinishedEventOccured and the reader in loadDisconnected must both use this same key.
	 */
	private static final String LocalitiesKey = "D4F75377-EAFC-4766-8CE7-2977D82B97E9";
    private Context context = null;
    private CallServerTask task;
    private LoadLocalitiesListener listener;

    public LocalitiesModel(Context context, LoadLocalitiesListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void StartLoadLocalities() {

        // With no connection, no network call is attempted and the cached copy is served instead.
        if (!Helper.CheckInternetConnectionWithoutMessage(context, false)) {
            loadDisconnected();
            return;
        }

        // GetLocalities is called with no parameters, so the map stays empty.
        HashMap<String, String> paramList = new HashMap<String, String>();

        String address = Helper.GetDatasAddress(context);

        try {
            // The shared WebServiceCaller singleton is pointed at the data address before each
            // call, because other models repoint the same instance to other addresses.
            WebServiceCaller.getInstance().setWebServiceUrl(address);

            task = new CallServerTask("GetLocalities", paramList);
            task.addMyEventListener(this);
            task.execute(WebServiceCaller.getInstance());

        } catch (Exception ex) {

            // On this failure path the listener is never called, so a caller waiting for
            // LocalitiesLoaded gets no answer.
            Helper.ShowException(ex, context);
        }
    }

    private void loadDisconnected() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String savedLocalities = sp.getString(LocalitiesKey, null);

        try {

            // Nothing cached yet, for example on a first offline launch, gives an empty result
            // rather than null.
            if (savedLocalities == null) {
                listener.LocalitiesLoaded(new GetLocalitiesResult());

            } else {

                listener.LocalitiesLoaded(GetLocalitiesResult.BuildFromJSONObject(new JSONObject(savedLocalities)));
            }

        } catch (Exception ex) {

            // String.valueOf turns a null exception message into the text "null" before logging.
            Log.d(context.getString(R.string.app_name), String.valueOf(ex.getMessage()));
            // A null result tells the listener that the cached text could not be parsed, which is
            // different from having no cache at all.
            listener.LocalitiesLoaded(null);
        }
    }

    @Override
    public void CallFinishedEventOccured(CallFinishedEvent event) {

        JSONObject result = (JSONObject)event.getResult();

        // A null payload means the call failed, so it is handled the same way as being offline.
        if (result == null) {

            loadDisconnected();
            return;
        }

        GetLocalitiesResult localities = GetLocalitiesResult.BuildFromJSONObject(result);

        if (localities == null) {
            loadDisconnected();

        } else {

            // Only a SUCCESS result overwrites the cache, so an error response never replaces the
            // last good copy. Non-success results still reach the listener.
            if (localities.getResult() == eAccessResult.SUCCESS) {

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edt = sp.edit();

                try {
                    // The raw JSON text is stored rather than the parsed object, so
                    // loadDisconnected can rebuild it with the same BuildFromJSONObject.
                    edt.putString(LocalitiesKey, result.toString());

                } finally {
                    // commit is in finally so the editor is committed even if putString throws.
                    edt.commit();
                }
            }

            listener.LocalitiesLoaded(localities);
        }
    }
}
