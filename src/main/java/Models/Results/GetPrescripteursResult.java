/*
 * Parses every prescripteur of the reply first, then walks them in reply order. The first
 * prescripteur of each run sharing an upper-cased initial is replaced by a PrescripteurHeader that
 * wraps it. A bad item therefore fails the call before any grouping happens, and any exception
 * logs its message and returns null.
 */
package Models.Results;

import Models.Objects.Prescripteur;
import Models.Objects.PrescripteurHeader;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed result of the GetPrescripteurs method
 */
public class GetPrescripteursResult extends ResultBase
{
	private ArrayList<Prescripteur> prescripteurs = new ArrayList<Prescripteur>();

	public GetPrescripteursResult()
	{

	}

	/**
	 * Returns the retrieved prescripteurs (doctor)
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
	public static GetPrescripteursResult BuildFromJSONObject(JSONObject json)
	{
		GetPrescripteursResult res = new GetPrescripteursResult();
		try
		{
			res.initFromJSONObject(json);

			ArrayList<Prescripteur> newPresc = new ArrayList<>();
			if(json.isNull("Prescripteurs") == false)
			{
				JSONArray jsonPrescs = json.getJSONArray("Prescripteurs");

				for(int i=0; i<jsonPrescs.length();i++)
				{
					Prescripteur p = Prescripteur.buildPrescFromJSONObject(jsonPrescs.getJSONObject(i));
					newPresc.add(p);
				}
			}

			// "--" can never equal a one-letter initial, so the first prescripteur always gets a
			// header. An empty list adds nothing.
			String currentSep = "--";
			for(Prescripteur p : newPresc)
			{
				// A null or empty name throws here, and the catch makes the whole call return
				// null. Unlike the customer parser, there is no empty-name case.
				if(!currentSep.equals(p.getName().substring(0,1).toUpperCase()))
				{
					currentSep = p.getName().substring(0,1).toUpperCase();
					res.prescripteurs.add(new PrescripteurHeader(p, currentSep));
				}
				else
				{
					res.prescripteurs.add(p);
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
