/*
 * Parses the Tarifs array into Tarif entries. It then puts a TarifHeader wrapper in place of the
 * first tarif of each run that shares a groupe. Runs follow reply order: groupes X, X, Y, X put
 * headers on items 1, 3 and 4. Any exception logs its message and returns null.
 */
package Models.Results;

import Models.Objects.Tarif;
import Models.Objects.TarifHeader;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTarifsResult extends ResultBase
{
	private ArrayList<Tarif> tarifs = new ArrayList<>();

	/**
	 * Get the list of tarifs
	 * @return list of tarifs
	 */

	public ArrayList<Tarif> getTarifs()
	{
		return tarifs;
	}

	/**
	 * Creates the Object from its JSON equivalent
	 * @param json JSON version
	 * @return Parsed object
	 */
	public static GetTarifsResult BuildFromJSONObject(JSONObject json)
	{
		GetTarifsResult res = new GetTarifsResult();
		try
		{
			res.initFromJSONObject(json);

			ArrayList<Tarif> newTarifs = new ArrayList<>();

			if (!json.isNull("Tarifs"))
			{
				JSONArray jtarifs=json.getJSONArray("Tarifs");
				for (int i=0;i<jtarifs.length();i++)
				{

					Tarif tarif = Tarif.buildFromJSONObject(jtarifs.getJSONObject(i));
					newTarifs.add(tarif);

				}

				// The "--" start value makes the first tarif open a group, unless its groupe is
				// exactly "--".
				String currentGroupe = "--";
				for (Tarif t:newTarifs)
				{
					// After a tarif with a null groupe, the next comparison throws and the whole
					// call returns null.
					if (!(currentGroupe.equals(t.getGroupe())))
					{
						currentGroupe = t.getGroupe();
						res.tarifs.add(new TarifHeader(t,currentGroupe));
					}
					else
					{
						res.tarifs.add(t);
					}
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
