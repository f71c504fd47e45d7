/*
 * Fetches the treatments of one customer through the GetTreatments action, sending the key as
 * _customerId. load starts the call with this model as listener, and BuildResultFromEvent turns
 * the event's JSON into a GetTreatmentsResult.
 */
package Models;

import Models.Results.GetTreatmentsResult;
import Models.Results.ResultBase;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TreatmentsModel extends ModelBase {
	
	public TreatmentsModel(String customerKey) {
		super();
		this.customerKey = customerKey;
	}
	
	private String customerKey;
	
	@Override
	protected ResultBase BuildResultFromEvent(CallFinishedEvent evt) {
		return GetTreatmentsResult.BuildFromJSONObject((JSONObject)evt.getResult());
	}
	
	private CallServerTask callServerTask;

	@Override
	public void load() throws Exception{
		
		Map<String, String> paramList = new HashMap<String, String>();
		paramList.put("_customerId", customerKey);
		
		try {
			WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(getContext()));
			
			callServerTask = new CallServerTask("GetTreatments", paramList);
			callServerTask.addMyEventListener(this);
			callServerTask.execute(WebServiceCaller.getInstance());
		} catch (Exception e) {
			// Failures to start the call, such as a WebServiceCaller that was never built, are
			// shown to the user instead of being thrown.
			Helper.ShowException(e, getContext());
		}
	}
}
