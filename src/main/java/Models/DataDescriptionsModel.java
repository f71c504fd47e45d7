/*
 * Requests through GetExistingDatas the data already stored for one element, identified by its
 * owner kind and id. This object is registered as the task's listener, and BuildResultFromEvent
 * turns the JSON reply into a GetExistingDatasResult.
 */
package Models;

import Models.Objects.eDataOwner;
import Models.Results.GetExistingDatasResult;
import Models.Results.ResultBase;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataDescriptionsModel extends ModelBase {

    private eDataOwner dataOwner;
    private String elementId;
    private CallServerTask callServerTask;

    public DataDescriptionsModel(eDataOwner dataOwner, String elementId){
        this.dataOwner = dataOwner;
        this.elementId = elementId;
    }

    @Override
    protected ResultBase BuildResultFromEvent(CallFinishedEvent event) {
        // A null reply is passed straight to the builder, without a check here.
        return GetExistingDatasResult.BuildFromJSONObject((JSONObject)event.getResult());
    }

    @Override
    public void load() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The owner is sent as its enum ordinal, so reordering the eDataOwner constants changes
        // what the server receives.
        params.put("_owner", String.valueOf(dataOwner.ordinal()));
        params.put("_id", this.elementId);
        try {
            WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(this.getContext()));
            callServerTask = new CallServerTask("GetExistingDatas", params);
            callServerTask.addMyEventListener(this);
            callServerTask.execute(WebServiceCaller.getInstance());
        }catch (Exception ex){
            Helper.ShowException(ex, getContext());
        }
    }
}
