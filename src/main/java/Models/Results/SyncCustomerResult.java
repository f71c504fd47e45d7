/*
 * Parses the reply to a customer sync. It reads the base status first, then the update outcome
 * from QueryResult, optional locality and customer keys, a timestamp and, when ServerObject is
 * present, a Customer built from it. Any parse failure, including one inside the nested customer,
 * is logged and returns null.
 */
package Models.Results;

import Models.Objects.Customer;

import android.util.Log;

import org.json.JSONObject;

public class SyncCustomerResult extends UpdateResultBase
{
	private String customerKey;
	/**
	 * Filled only when the reply carries a ServerObject, and null otherwise.
	 */
	private Customer customerFromDbConcurency;
	private String localityKey;

	public String getCustomerKey() {
		return customerKey;
	}

	public void setCustomerKey(String customerKey) {
		this.customerKey = customerKey;
	}

	public String getLocalityKey() {
		return localityKey;
	}

	public void setLocalityKey(String localityKey) {
		this.localityKey = localityKey;
	}

	public Customer getCustomerFromDbConcurency() {
		return customerFromDbConcurency;
	}

	public void setCustomerFromDbConcurency(Customer customerFromDbConcurency) {
		this.customerFromDbConcurency = customerFromDbConcurency;
	}

	public static SyncCustomerResult BuildFromJSONObject(JSONObject jsonObject)
	{
		SyncCustomerResult result = new SyncCustomerResult();
		
		try
		{						
			result.initFromJSONObject(jsonObject);
			if(jsonObject.isNull(JsonKeyQueryResult))
				result.setUpdateResult(eUpdateResult.SUCCESS);
			else
			{
				// QueryResult is an eUpdateResult ordinal, so for example 3 gives
				// SERVERDATACHANGED. A number outside 0 to 3 throws into the catch.
				int updateResult = jsonObject.getInt(JsonKeyQueryResult);
				eUpdateResult[] values = eUpdateResult.values();
				result.setUpdateResult(values[updateResult]);
			}
			if(!jsonObject.isNull(JsonKeyLocKey))
				result.setLocalityKey(jsonObject.getString(JsonKeyLocKey));
			if(!jsonObject.isNull(JsonKeyCustomerKey))
				result.setCustomerKey(jsonObject.getString(JsonKeyCustomerKey));
			if(!jsonObject.isNull(JsonKeyServerObject))
				result.setCustomerFromDbConcurency(Customer.buildCustFromJSONObject(jsonObject.getJSONObject(JsonKeyServerObject)));
			if(!jsonObject.isNull(JsonKeyTimeStamp))
				result.setTimeStamp(jsonObject.getString(JsonKeyTimeStamp));
			return result;
		}
		catch (Exception e)
		{
			Log.d("Parsing JSON", String.valueOf(e.getMessage()));
		}
		return null;
	}
	
	private static final String JsonKeyCustomerKey = "CustomerKey";

	private static final String JsonKeyLocKey = "LocKey";
}
