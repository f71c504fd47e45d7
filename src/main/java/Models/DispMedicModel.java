/*
 * Downloads the GetDispMedic data with no parameters. When a reply arrives, its JSON text and the
 * download time are stored in preferences before a GetDispMedicResult is built. canDownload gates
 * new downloads: it needs an internet connection and either no recorded download or one at least
 * 30 days old.
 */
package Models;

import Models.Results.GetDispMedicResult;
import Models.Results.ResultBase;

import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONObject;

public class DispMedicModel extends ModelBase {

    private CallServerTask callServerTask;

    @Override
    protected ResultBase BuildResultFromEvent(CallFinishedEvent event) {
        JSONObject json = (JSONObject)event.getResult();
        // Only a non-null reply is cached, so a failed call keeps the previous copy and date; the
        // null is still handed to the builder below.
        if (json != null){
            Log.d("JSON CONTENT", json.toString());
            PreferenceHelper preferenceHelper = new PreferenceHelper(this.getContext());
            preferenceHelper.setDispMedicJson(json.toString());
            preferenceHelper.setLastDispMedicDownloadDate(DateTime.now());
        }
        return GetDispMedicResult.BuildFromJSONObject(json);
    }

    @Override
    public void load() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(this.getContext()));
            this.callServerTask = new CallServerTask("GetDispMedic", params);
            this.callServerTask.addMyEventListener(this);
            this.callServerTask.execute(WebServiceCaller.getInstance());
        }catch(Exception ex) {
            Helper.ShowException(ex, this.getContext());
        }
    }

    public boolean canDownload() {
        // Without an internet connection, no download is allowed, whatever the stored date.
        if (Helper.CheckInternetConnectionWithoutMessage(getContext(), false)) {
            DateTime lastDownloadTime = new PreferenceHelper(this.getContext()).getLastDispMedicDownloadDate();
            if (lastDownloadTime == null) {
                return true;
            } else {
                // daysBetween counts whole days, so a download made 29 days and 23 hours ago gives
                // 29 and returns false.
                return (Days.daysBetween(lastDownloadTime, DateTime.now()).getDays() >= 30);
            }
        } else {
            return false;
        }
    }
}
