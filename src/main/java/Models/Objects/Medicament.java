/*
 * A generic name with its list of commercial names, read from JSON and formatted for display with
 * "G - " and "C - " prefixes.
 */
package Models.Objects;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Medicament extends ObjectBase
{
	// Setters and getters
	private String generiqueName;
	public String getGeneriqueName() { return generiqueName; }
	public void setGeneriqueName(String generiqueName) { this.generiqueName = generiqueName; }
	
	private ArrayList<String> commercialNames;
	public ArrayList<String> getCommercialNames() { return commercialNames; }
	/**
	 * index must be non-negative; an index past the end gives null.
	 */
	public String getCommercialNameAtIndex(int index) 
	{
		if(commercialNames != null && commercialNames.size() > index)
			return "C - " + commercialNames.get(index);
		return null;
	}
	public String getGeneriqueNameFormated() { return "G - " + generiqueName; }
	/**
	 * Joins names with newlines, for example "A" and "B" give "A\nB"; while the result is still
	 * empty the next name replaces it, so leading empty names vanish.
	 */
	public String getCommercialNamesWithReturn()
	{
		String result = "";
		for(String name : commercialNames)
		{
			if(result.equals(""))
				result = name;
			else
				result += "\n" + name;
		}
		return result;
	}
	
	private static final String JsonKeyGenerique = "Generique";
	private static final String JsonKeyCommercials = "Commercials";
	
	public Medicament()
	{
		this.commercialNames = new ArrayList<String>();
	}

	/**
	 * Appends each array element in order; a missing key leaves the list empty, and any error
	 * returns null instead of a partly filled object.
	 */
	public static Medicament buildFromJSONObject(JSONObject json)
	{
		Medicament result = new Medicament();
		
		try
		{
			if(json.isNull(JsonKeyGenerique) == false)
				result.generiqueName = json.getString(JsonKeyGenerique);

			if(json.isNull(JsonKeyCommercials) == false)
			{
				JSONArray arr = json.getJSONArray(JsonKeyCommercials);
				for(int i=0; i<arr.length(); i++)
				{
					result.commercialNames.add(arr.getString(i));
				}
			}
		}
		catch (Exception e)
		{
			result = null;
			e.printStackTrace();
			Log.d("Erreur", String.valueOf(e.getMessage()));
		}
		
		return result;
	}
}
