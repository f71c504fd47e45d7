/*
 * Downloads the medicament list from the data service through the ModelBase event flow and limits
 * downloads to one every 30 days. load starts a GetAnsm call. When that call completes, ModelBase
 * calls BuildResultFromEvent, which stores the raw JSON and the download time through
 * PreferenceHelper, parses the result and lets ModelBase pass it on to the activity. canDownload
 * is the gate a caller checks before calling load.
 */
package Models;

import Models.Results.GetMedicamentsResult;
import Models.Results.ResultBase;

import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONObject;

public class MedicamentsModel extends ModelBase {

    private CallServerTask callServerTask;

    @Override
    protected ResultBase BuildResultFromEvent(CallFinishedEvent event) {

        JSONObject json = (JSONObject)event.getResult();

        // Cache and timestamp are written only when a payload arrived, so a failed call keeps the
        // previous copy and does not restart the 30-day window.
        if (json != null) {
            Log.d("JSON CONTENT", json.toString());
            PreferenceHelper pph = new PreferenceHelper(getContext());
            pph.setMedicamentsJson(json.toString());
            pph.setLastMedicamentsDownloadDate(DateTime.now());
        }

        // This is reached with a null json too, so BuildFromJSONObject receives null after a
        // failed call.
        return GetMedicamentsResult.BuildFromJSONObject(json);
    }

    @Override
    public void load() throws Exception {
        HashMap<String, String> paramList = new HashMap<String, String>();

        try {

            String address = Helper.GetDatasAddress(getContext());

            WebServiceCaller.getInstance().setWebServiceUrl(address);

            // GetAnsm is called with no parameters.
            callServerTask = new CallServerTask("GetAnsm", paramList);
            callServerTask.addMyEventListener(this);
            callServerTask.execute(WebServiceCaller.getInstance());

        } catch (Exception ex) {

            // Errors are shown here and not rethrown, so the activity's listener is not called for
            // this load.
            Helper.ShowException(ex, getContext());
        }
    }

    public boolean canDownload() {

        if (Helper.CheckInternetConnectionWithoutMessage(getContext(), false)) {

            PreferenceHelper pph = new PreferenceHelper(getContext());
            DateTime lastDownloadDate = pph.getLastMedicamentsDownloadDate();

            if (lastDownloadDate == null) {
                return true;

            } else {
                // daysBetween counts whole days only. For example, a download 29 days and 23 hours
                // ago gives 29, so the method returns false.
                Days d = Days.daysBetween(lastDownloadDate, DateTime.now());
                return (d.getDays() >= 30);
            }

        } else {
            // When offline, no download is allowed, however old the cached copy is.
            return false;
        }
    }
}
