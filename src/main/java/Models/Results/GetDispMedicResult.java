package Models.Results;

import Models.Objects.DispMedic;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDispMedicResult extends ResultBase
{
	private ArrayList<DispMedic> dispMedics = new ArrayList<>();

	/**
	 * Get the list of medics
	 * @return list of medicas
	 */

	public ArrayList<DispMedic> getDispMedic()
	{
		return dispMedics;
	}

	/**
	 * Creates the Object from its JSON equivalent
	 * @param json JSON version
	 * @return Parsed object
	 */
	public static GetDispMedicResult BuildFromJSONObject(JSONObject json)
	{
		GetDispMedicResult res = new GetDispMedicResult();
		try
		{
			// Returns null on any failure. A missing or null Items entry leaves the list empty.
			res.initFromJSONObject(json);

			if (!json.isNull("Items"))
			{
				JSONArray jdispMedic=json.getJSONArray("Items");
				for (int i=0;i<jdispMedic.length();i++)
				{

					DispMedic dispMedic = DispMedic.buildFromJSONObject(jdispMedic.getJSONObject(i));
					res.dispMedics.add(dispMedic);

				}
			}

		}
		catch (Exception ex)
		{
			// Logs only when the exception carries a message.
			if(ex.getMessage() != null)
			{
				Log.d("Parsing JSON", String.valueOf(ex.getMessage()));
			}
			return null;
		}

		return res;
	}
}
