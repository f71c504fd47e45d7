/*
 * Loads the list of prescribers matching a name search string and a phone search string.
 * StartLoadPrescripteurs puts both strings into the parameters, points the shared WebServiceCaller
 * at the data address and starts a GetPrescripteurs CallServerTask with this model as its event
 * listener. When the call finishes, CallFinishedEventOccured replaces the raw JSON in the event
 * with a GetPrescripteursResult and hands the event to the caller's listener.
 */
package Models;

import Models.Results.GetPrescripteursResult;

import android.content.Context;
import android.util.Log;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrescripteursModel implements CallFinishedEventListener {
    /**
     * Contexte de l'application
     */
    private Context context;
    /**
     * listener sur le retour
     */
    private CallFinishedEventListener listener;
    /**
     * chaine de recherche, sur le nom
     */
    private String searchFieldName;
    /**
     * chaine de recherche, sur le téléphone
     */
    private String searchFieldPhone;
    /**
     * Classe de lancement de l'appel
     */
    private CallServerTask callServerTask;

    /**
     * Retour de la requete
     */
    @Override
    public void CallFinishedEventOccured(CallFinishedEvent event) throws Exception {
        // The event result must be a JSONObject or null; any other type throws ClassCastException
        // here.
        JSONObject jsonResult = (JSONObject) event.getResult();
        GetPrescripteursResult result = null;

        // A null JSON result is passed on unchanged, so the listener must handle a null result.
        if (jsonResult != null) {
            Log.d("JSON CONTENT", jsonResult.toString());
            result = GetPrescripteursResult.BuildFromJSONObject(jsonResult);
            event.setResult(result);
        }

        // The listener must be set, through the constructor or setListener, before the call
        // finishes; otherwise this throws NullPointerException.
        listener.CallFinishedEventOccured(event);
    }

    public String getSearchFieldName() {
        return searchFieldName;
    }

    public void setSearchFieldName(String searchFieldName) {
        this.searchFieldName = searchFieldName;
    }

    public String getSearchFieldPhone() {
        return searchFieldPhone;
    }

    public void setSearchFieldPhone(String searchFieldPhone) {
        this.searchFieldPhone = searchFieldPhone;
    }

    public void setContext(Context _context) {
        context = _context;
    }

    public void setListener(CallFinishedEventListener _listener) {
        listener = _listener;
    }

    public PrescripteursModel(Context context, CallFinishedEventListener listener) {
        this.context = context;
        this.listener = listener;

        // Both search strings start empty, so a load without filters still sends both parameters.
        this.searchFieldName = "";
        this.searchFieldPhone = "";
    }

    /**
     * Leaves context and listener null; setContext and setListener must be called before
     * StartLoadPrescripteurs.
     */
    public PrescripteursModel(){
        this(null, null);
    }

    /**
     * Uses the search fields as they stand at call time. If starting the task throws, the
     * exception is shown through Helper and the listener is not called from this path.
     */
    public void StartLoadPrescripteurs() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("_phone", this.searchFieldPhone);
        params.put("_name", this.searchFieldName);

        try {
            WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(context));

            callServerTask = new CallServerTask("GetPrescripteurs", params);
            callServerTask.addMyEventListener(this);
            callServerTask.execute(WebServiceCaller.getInstance());
        } catch (Exception e) {
            Helper.ShowException(e, context);
        }
    }
}
