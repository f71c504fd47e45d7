package Models.Results;

import Models.Objects.Cabinet;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed result of the GetCabinets method
 */
public class GetCabinetsResult extends ResultBase
{
	private static final String CabinetsKey = "Cabinets";

	private ArrayList<Cabinet> cabinets = new ArrayList<>();

	public GetCabinetsResult()
	{

	}

	/**
	 * Returns the retrieved cabinets
	 * @return List of cabinets
	 */
	public ArrayList<Cabinet> getCabinets()
	{
		return cabinets;
	}

	/**
	 * Creates the local object from its JSON equivalent
	 * @param json JSON version
	 * @return Parsed Object
	 */
	public static GetCabinetsResult BuildFromJSONObject(JSONObject json)
	{
		// Returns null on any parse failure. A missing or null Cabinets entry gives an empty list,
		// not null.
		GetCabinetsResult res = new GetCabinetsResult();
		try
		{
			res.initFromJSONObject(json);

			if(!json.isNull(CabinetsKey))
			{
				JSONArray jsonItems = json.getJSONArray(CabinetsKey);

				for(int i=0; i<jsonItems.length();i++)
				{
					// Cabinets keep the server's order, with no grouping or deduplication.
					Cabinet c = Cabinet.buildFromJSONObject(jsonItems.getJSONObject(i));
					res.cabinets.add(c);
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
