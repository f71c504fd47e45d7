package Models.Results;

import Models.Objects.DataDescription;
import Models.Objects.GedDocType;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Processed result generating by the GetExistingDatas method
 */
public class GetExistingDatasResult extends ResultBase
{
	private static final String JsonKeyDescriptions = "Descriptions";

	private ArrayList<DataDescription> dataDescriptions = new ArrayList<DataDescription>();

	public GetExistingDatasResult()
	{

	}

	/**
	 * Return the retrieved data descriptions
	 * @return List of DataDescription
	 */
	public ArrayList<DataDescription> getDataDescriptions()
	{
		return dataDescriptions;
	}

	/**
	 * Returns only data descriptions of certain type
	 * @param gedDocType Type
	 * @return List of DataDescription
	 */
	public ArrayList<DataDescription> getDataDescriptions(GedDocType.eGedDocType gedDocType)
	{
		// Builds a new list on each call, so changes to it do not affect the stored descriptions.
		ArrayList<DataDescription> retDesc = new ArrayList<>();

		for(DataDescription d : dataDescriptions)
		{
			// Compared with ==, so this matches on reference, not on equals().
			if(d.getType() == gedDocType)
				retDesc.add(d);
		}

		return retDesc;
	}

	/**
	 * Creates the Object from its JSON equivalent
	 * @param json JSON version
	 * @return Parsed oject
	 */
	public static GetExistingDatasResult BuildFromJSONObject(JSONObject json)
	{
		GetExistingDatasResult res = new GetExistingDatasResult();
		try
		{
			res.initFromJSONObject(json);

			// Starts from a fresh list, so the result holds only the parsed descriptions.
			res.dataDescriptions = new ArrayList<DataDescription>();

			// A missing or null Descriptions entry leaves the list empty. Any failure returns
			// null.
			if(!json.isNull(JsonKeyDescriptions))
			{
				JSONArray jsonItems = json.getJSONArray(JsonKeyDescriptions);

				for(int i=0; i<jsonItems.length();i++)
				{
					DataDescription ds = DataDescription.buildFromJSONObject(jsonItems.getJSONObject(i));
					res.dataDescriptions.add(ds);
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
