package Models.Results;

import Models.Objects.Prescripteur;
import Models.Objects.Treatment;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed result of the GetTreatments method
 */
public class GetTreatmentsResult extends ResultBase
{
	private ArrayList<Treatment> treatments = new ArrayList<Treatment>();
	private ArrayList<Prescripteur> prescripteurs = new ArrayList<>();

	public GetTreatmentsResult()
	{

	}

	/**
	 * Returns the retrieved treatments
	 * @return List of Treatment
	 */
	public ArrayList<Treatment> getTreatments()
	{
		return treatments;
	}

	/**
	 * Returns the prescripteurs (doctor) retrieved by this method
	 * @return List of Prescripteur
	 */
	public ArrayList<Prescripteur> getPrescripteurs()
	{
		return prescripteurs;
	}

	/**
	 * Creates the Object from its JSON equivalent
	 * @param json JSON version
	 * @return Parsed object
	 */
	public static GetTreatmentsResult BuildFromJSONObject(JSONObject json)
	{
		GetTreatmentsResult res = new GetTreatmentsResult();
		// Hashtable rejects null keys, so a prescripteur without a key makes the whole parse
		// return null. A duplicate key keeps the last one.
		Hashtable<String, Prescripteur> ht_prescripteur = new Hashtable<>();

		try
		{
			res.initFromJSONObject(json);

			// Prescripteurs must be parsed before treatments so treatments can be linked to them
			// by key.
			if(!json.isNull("Prescripteurs"))
			{
				JSONArray jsonItems = json.getJSONArray("Prescripteurs");

				for(int i=0; i<jsonItems.length();i++)
				{
					Prescripteur pres = Prescripteur.buildPrescFromJSONObject(jsonItems.getJSONObject(i));
					ht_prescripteur.put(pres.getKey(), pres);
					res.prescripteurs.add(pres);
				}

			}
			if(!json.isNull("Treatments"))
			{
				JSONArray jsonItems = json.getJSONArray("Treatments");


				for(int i=0; i<jsonItems.length();i++)
				{
					Treatment t = Treatment.buildFromJSONObject(jsonItems.getJSONObject(i));

					// A treatment without a key keeps no prescripteur. A key with no match sets
					// the prescripteur to null.
					if(t.getPrescripteurKey() != null)
					{
						//We have a prescribeur with the key(rpps): get it from ht_prescripteur
						t.setPrescripteur(ht_prescripteur.get(t.getPrescripteurKey()));
					}

					res.treatments.add(t);
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure throws away everything parsed so far and returns null.
			Log.d("Parsing JSON", String.valueOf(ex.getMessage()));
			return null;
		}

		return res;
	}
}
