package Models.Results;

import Models.Objects.RSS;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed result of the GetRss method
 */
public class GetRssResult extends ResultBase
{
	private ArrayList<RSS> rssItems = new ArrayList<>();

	/**
	 * Returns the retrieved RSS items
	 * @return list of RSS items
	 */
	public ArrayList<RSS> getRssItems()
	{
		return rssItems;
	}

	/**
	 * Creates the Object from its JSON equivalent
	 * @param json JSON version
	 * @return Parsed object
	 */
	public static GetRssResult BuildFromJSONObject(JSONObject json)
	{
		GetRssResult res = new GetRssResult();
		try
		{
			res.initFromJSONObject(json);

			// A missing or null Items entry leaves the list empty. Any failure returns null.
			if (!json.isNull("Items"))
			{
				JSONArray jrssItems=json.getJSONArray("Items");
				for (int i=0;i<jrssItems.length();i++)
				{

					RSS rss = RSS.buildFromJSONObject(jrssItems.getJSONObject(i));
					res.rssItems.add(rss);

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
