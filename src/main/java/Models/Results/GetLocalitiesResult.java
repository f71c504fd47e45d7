package Models.Results;

import Models.Objects.Locality;
import Models.Objects.LocalityList;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed result of the GetLocalities method
 */
public class GetLocalitiesResult extends ResultBase
{
	private LocalityList localities = new LocalityList();

	/**
	 * Returns the retrieved localities
	 *
	 * @return List of Locality
	 */
	public LocalityList getLocalities()
	{
		return localities;
	}

	/**
	 * Creates the object from its JSON equivalent
	 *
	 * @param json JSON version
	 * @return Parsed object
	 */
	public static GetLocalitiesResult BuildFromJSONObject(JSONObject json)
	{
		GetLocalitiesResult res = new GetLocalitiesResult();
		try
		{
			// Returns null on any failure. A missing or null Localities entry leaves the list
			// empty.
			res.initFromJSONObject(json);

			if(!json.isNull("Localities"))
			{
				JSONArray jsonItems = json.getJSONArray("Localities");

				for(int i=0; i<jsonItems.length();i++)
				{
					// Localities are added in the server's order.
					Locality loc = Locality.buildFromJSONObject(jsonItems.getJSONObject(i));
					res.localities.add(loc);
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("Parsing JSON", String.valueOf(ex.getMessage()));
			return null;
		}

		return res;
	}
}
