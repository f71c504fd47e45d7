/*
 * Saves an edited customer observation through the UpdateCustomerObservation call.
 * StartSaveObservation sends the customer key, the Update mode, and both the old and new texts in
 * Base64. The completion returns to this class, which parses the JSON into an
 * UpdateCustomerObservationResult and forwards the same event. When the payload is null the event
 * is forwarded unchanged, so the listener must cope with a null result.
 */
package Models;

import Models.Objects.eUpdateObservationMode;
import Models.Results.UpdateCustomerObservationResult;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ObservationModel implements CallFinishedEventListener {

    private Context context;
    private CallFinishedEventListener listener;
    private CallServerTask callServerTask;

    public ObservationModel(Context context, CallFinishedEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void StartSaveObservation(String key, String oldObservation, String observation) {

        Map<String, String> paramList = new HashMap<String, String>();
        paramList.put("_key", key);
        // The mode is sent as the string form of the enum constant.
        paramList.put("_mode", String.valueOf(eUpdateObservationMode.Update));
        // Null texts become empty strings so getBytes cannot fail, and both are then sent as an
        // empty Base64 value.
        observation = ((observation == null) ? "" : observation);
        oldObservation = ((oldObservation == null) ? "" : oldObservation);

        // getBytes uses the platform default charset. Base64.DEFAULT adds line breaks, so for
        // example "abc" is sent as "YWJj" followed by a newline.
        paramList.put("_oldObservation", Base64.encodeToString(oldObservation.getBytes(), Base64.DEFAULT));
        paramList.put("_observation", Base64.encodeToString(observation.getBytes(), Base64.DEFAULT));

        try {
            WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(context));
            callServerTask = new CallServerTask("UpdateCustomerObservation", paramList);
            callServerTask.addMyEventListener(this);
            callServerTask.execute(WebServiceCaller.getInstance());

        } catch (Exception ex) {
            // On failure here the listener is not notified.
            Helper.ShowException(ex, context);
        }
    }

    @Override
    public void CallFinishedEventOccured(CallFinishedEvent event) throws Exception {

        JSONObject json = (JSONObject)event.getResult();

        if (json != null) {
            Log.d("JSON CONTENT", json.toString());
            event.setResult(UpdateCustomerObservationResult.BuildFromJSONObject(json));
        }

        listener.CallFinishedEventOccured(event);
    }
}
