/*
 * Reads a sync reply for acts. The base status is parsed, then an optional NotAffectedActs array
 * is copied into a String array of identifiers. A parse failure prints the stack trace and returns
 * null.
 */
package Models.Results;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncActsResult extends ResultBase
{
		
	public SyncActsResult(){
		super();
	}

	
	public static SyncActsResult BuildFromJSONObject(JSONObject jsonObject)
	{
		SyncActsResult result = null;
		
		try
		{
			result = new SyncActsResult();
			result.initFromJSONObject(jsonObject);
			
			// When the key is absent or JSON null, notAffectedActs stays null; an empty JSON array
			// gives a zero-length array instead.
			if(!jsonObject.isNull(JsonKeyNotAffectedActs))
			{
				JSONArray jArray = jsonObject.getJSONArray(JsonKeyNotAffectedActs);
				ArrayList<String> arrayList = new ArrayList<>();
				// Identifiers keep their array order, and a failing getString aborts the whole
				// result.
				for(int i = 0; i < jArray.length(); i++)
				{
					String id = jArray.getString(i);
					arrayList.add(id);
				}
				
				String[] array = arrayList.toArray(new String[0]);
				result.setNotAffectedActs(array);
			}
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	private static final String JsonKeyNotAffectedActs = "NotAffectedActs";

	public String[] getNotAffectedActs() {
		return notAffectedActs;
	}


	public void setNotAffectedActs(String[] notAffectedActs) {
		this.notAffectedActs = notAffectedActs;
	}


	private String[] notAffectedActs;

}
