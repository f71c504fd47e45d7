/*
 * Parses a server reply into a result holding a Mutuelle and a list of convention types.
 * BuildFromJSONObject reads the base result fields first and stops early on a server error. It
 * then builds the Mutuelle from the Data object and takes its name from the nested Amc object.
 * Parsing never fills the convention types, which stay null unless a caller sets them.
 */
package Models.Results;

import Models.Objects.Mutuelle;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class AmcAMInfosResult extends ResultBase
{
	private static final String JsonKeyData = "Data";
	private static final String JsonKeyAmc = "Amc";
	private static final String JsonKeyName = "Name";		//part of JsonKeyAmc
	private static final String JsonKeyConventionTypes = "ConventionTypes";
	private Mutuelle mutuelle;
	private ArrayList<String> conventionTypes;

	public AmcAMInfosResult()
	{

	}

	public ArrayList<String> getConventionTypes()
	{
		return conventionTypes;
	}

	public void setConventionTypes(ArrayList<String> conventionTypes)
	{
		this.conventionTypes = conventionTypes;
	}

	public Mutuelle getMutuelle()
	{
		return mutuelle;
	}

	public void setMutuelle(Mutuelle mutuelle)
	{
		this.mutuelle = mutuelle;
	}

	public static AmcAMInfosResult BuildFromJSONObject(JSONObject json)
	{
		AmcAMInfosResult result = new AmcAMInfosResult();
		try
		{
			result.initFromJSONObjectAA(json);

			// On SERVER_ERROR the result is returned with a null mutuelle.
			if (result.getResult() == eAccessResult.SERVER_ERROR)
			{
				//Server error: nothing more to parse
				return result;
			}

			JSONObject jsonData;

			if (!json.isNull(JsonKeyData))
			{
				jsonData = json.getJSONObject(JsonKeyData);

				//
				// Mutuelle
				//
				Mutuelle mut = Mutuelle.buildFromJSONObjectAA(jsonData);

				if (!jsonData.isNull(JsonKeyAmc))
				{
					JSONObject j;
					j = jsonData.getJSONObject(JsonKeyAmc);

					// The Amc name overwrites any name set by buildFromJSONObjectAA. A missing
					// Name key throws, so the whole call returns null.
					mut.setName(j.getString(JsonKeyName));

					//TODO: Add ConventionTypes : Put everything in jsonOject Amc
				}
				result.setMutuelle(mut);
			}

			return result;
		}
		catch (Exception ex)
		{
			if (ex.getMessage() != null)
			{
				Log.d("Parsing JSON", String.valueOf(ex.getMessage()));
			}
			return null;
		}
	}
}
