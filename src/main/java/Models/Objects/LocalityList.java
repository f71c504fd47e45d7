/*
 * A list of Locality objects with linear lookups by key, zip code and city name.
 */
package Models.Objects;

import java.util.ArrayList;

public class LocalityList extends ArrayList<Locality>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the first match or null; every element scanned before it must have a non-null key.
	 */
	public Locality getLocalityByKey(String key)
	{
		for(Locality loc : this)
		{
			if(loc.getKey().equals(key))
				return loc;
		}
		return null;
	}
	
	/**
	 * New list of all matches; null zip codes are skipped, so an empty list means none matched.
	 */
	public LocalityList getLocalitiesByZC(String zipCode)
	{
		LocalityList result = new LocalityList();
		for(Locality loc : this)
		{
			if(loc.getZipCode() != null && loc.getZipCode().equals(zipCode))
				result.add(loc);
		}
		return result;
	}
	
	// Returns List of localities' name
	public ArrayList<String> getLocalitiesName()
	{
		ArrayList<String> results = new ArrayList<String>();
		for(Locality loc : this)
			results.add(loc.getCity());
		return results;
	}
	
	public int indexOfKey(String key)
	{
		for(int i=0; i<this.size(); i++)
		{
			if(this.get(i).getKey().equals(key))
				return i;
		}
		return -1;
	}
	
	public int indexOfName(String name)
	{
		for(int i=0; i<this.size(); i++)
		{
			if(this.get(i).getCity().equals(name))
				return i;
		}
		return -1;
	}
}
