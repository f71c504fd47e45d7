/*
 * Parses the reply to an observation update: after the base status it reads the update outcome and
 * the observation text. It extends ResultBase directly and keeps its own queryResult, read from
 * the QueryResult key with the same rules as SyncCustomerResult.
 */
package Models.Results;

import android.util.Log;

import org.json.JSONObject;

public class UpdateCustomerObservationResult extends ResultBase
{
	private eUpdateResult queryResult;
	private String observation;
	
	public eUpdateResult getQueryResult()
	{
		return queryResult;
	}

	public void setQueryResult(eUpdateResult queryResult)
	{
		this.queryResult = queryResult;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public static UpdateCustomerObservationResult BuildFromJSONObject(JSONObject jsonObject)
	{
		UpdateCustomerObservationResult result = new UpdateCustomerObservationResult();
		
		try
		{						
			result.initFromJSONObject(jsonObject);
			if(jsonObject.isNull(JsonKeyQueryResult))
				result.setQueryResult(eUpdateResult.SUCCESS);
			else
			{
				// For example 1 gives ALREADYLOCKED. A number outside 0 to 3 throws, so the method
				// returns null.
				int updateResult = jsonObject.getInt(JsonKeyQueryResult);
				eUpdateResult[] values = eUpdateResult.values();
				result.setQueryResult(values[updateResult]);
			}
			// observation stays null when the key is absent or JSON null.
			if(!jsonObject.isNull(JsonKeyObservation))
				result.setObservation(jsonObject.getString(JsonKeyObservation));
			return result;
		}
		catch (Exception e)
		{
			Log.d("Parsing JSON", String.valueOf(e.getMessage()));
		}
		return null;
	}
	
	private static final String JsonKeyQueryResult = "QueryResult";
	
	private static final String JsonKeyObservation = "Observation";
}
