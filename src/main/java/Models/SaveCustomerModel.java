/*
 * Sends a customer, and an optional locality, to the server's SyncCustomer method, retrying when
 * no response comes back. StartSaveCustomers checks its inputs, stores them for retries,
 * serializes them into the parameters and starts a CallServerTask with this model as its listener.
 * CallFinishedEventOccured either calls StartSaveCustomers again with the stored inputs or passes
 * a SyncCustomerResult to the caller's listener. tryCount limits the attempts and is reset after
 * success or after giving up.
 */
package Models;

import Models.Objects.Customer;
import Models.Objects.Locality;
import Models.Results.SyncCustomerResult;

import android.content.Context;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SaveCustomerModel implements CallFinishedEventListener {

    /**
     * Maximum number of requests for one save, counting the first one.
     */
    private final int MAX_TRY_COUNT = 3;

    private Context context;
    private CallFinishedEventListener listener;
    private CallServerTask callServerTask;
    private Customer toSave;
    private Locality localityToSave;
    /**
     * Number of requests started for the current save. Incremented before each request, reset to 0
     * on success or after the last failed attempt.
     */
    private int tryCount;

    @Override
    public void CallFinishedEventOccured(CallFinishedEvent event) throws Exception {
        JSONObject jsonResult = (JSONObject) event.getResult();
        SyncCustomerResult result = null;

        // A null response triggers a retry with the stored customer and locality; the caller's
        // listener is not called for it.
        if (jsonResult == null) {

            StartSaveCustomers(toSave, localityToSave);
        } else {
            // Reset so the next save starts with a full set of attempts.
            tryCount = 0;

            result = SyncCustomerResult.BuildFromJSONObject(jsonResult);
            event.setResult(result);

            listener.CallFinishedEventOccured(event);
        }
    }

    public SaveCustomerModel(Context context, CallFinishedEventListener listener) {

        this.context = context;
        this.listener = listener;
        this.tryCount = 0;
    }

    public void StartSaveCustomers(Customer _toSave, Locality _localityToSave) {

        // Example: attempt one takes tryCount from 0 to 1. On a null response a retry takes it to
        // 2, then to 3. A further null response finds 3 not below 3, so tryCount is reset and the
        // failure message is shown. That makes three requests in all.
        if (tryCount < MAX_TRY_COUNT) {

            // Incremented before the null checks, so an exception thrown below still counts as an
            // attempt.
            tryCount += 1;
            if (context == null) {
                throw new NullPointerException("Context n'a pas été définis");
            }

            if (listener == null) {
                throw new NullPointerException("Listener n'a pas été définis");
            }

            if (_toSave == null) {
                throw new NullPointerException("_toSave n'a pas été définis");
            }

            toSave = _toSave;
            localityToSave = _localityToSave;

            Map<String, String> params = new HashMap<String, String>();

            params.put("_customer", _toSave.toSerializedJSonBase64());

            // The locality parameter is left out entirely when no locality is given.
            if (_localityToSave != null) {
                params.put("_locality", _localityToSave.toSerializedJSonBase64());
            }

            try {
                WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(context));

                callServerTask = new CallServerTask("SyncCustomer", params);
                callServerTask.addMyEventListener(this);

                callServerTask.execute(WebServiceCaller.getInstance());

            } catch (Exception e) {
                // If starting the task fails, the error is shown and tryCount keeps its
                // incremented value.
                Helper.ShowException(e, context);
            }
        } else {
            // After the last attempt, the waiting message is hidden and the user sees an error;
            // the caller's listener is not notified.
            tryCount = 0;
            Helper.HideWaitingMessage();
            Helper.ShowMessage(context, "Erreur", "L'enregistrement du patient a échoué. Merci de réessayer dans quelques instants");
        }
    }
}
