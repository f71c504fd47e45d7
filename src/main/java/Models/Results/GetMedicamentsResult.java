package Models.Results;

import Models.Objects.Medicament;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMedicamentsResult extends ResultBase
{
	private ArrayList<Medicament> medicaments = new ArrayList<>();

	/**
	 * Get the list of medics
	 * @return list of medicas
	 */

	public ArrayList<Medicament> getMedicaments()
	{
		return medicaments;
	}

	/**
	 * Creates the Object from its JSON equivalent
	 * @param json JSON version
	 * @return Parsed object
	 */
	public static GetMedicamentsResult BuildFromJSONObject(JSONObject json)
	{
		GetMedicamentsResult res = new GetMedicamentsResult();
		try
		{
			res.initFromJSONObject(json);

			// A missing or null Items entry leaves the list empty. Any failure returns null.
			if (!json.isNull("Items"))
			{
				JSONArray jmedicaments=json.getJSONArray("Items");
				for (int i=0;i<jmedicaments.length();i++)
				{

					Medicament medicament = Medicament.buildFromJSONObject(jmedicaments.getJSONObject(i));
					res.medicaments.add(medicament);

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
