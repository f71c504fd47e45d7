/*
 * Keeps a list of RSS items from the server and hands them out one at a time in a loop. load sends
 * a GetRss request with _type "0" at most once an hour, as decided by canLoad.
 * BuildResultFromEvent replaces the stored items with those in the response and records the load
 * time, and getNextRSS then cycles through them.
 */
package Models;

import Models.Objects.RSS;
import Models.Results.GetRssResult;
import Models.Results.ResultBase;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.json.JSONObject;

public class RssModel extends ModelBase {
    public static String MethodNameGetRss = "GetRss";

    private DateTime lastLoadDate;
    private CallServerTask callServerTask;
    private ArrayList<RSS> rssItems = new ArrayList<RSS>();
    private int rssIndex = 0;

    /**
     * Returns the item at rssIndex and advances the index, wrapping to 0 at the end. Example with
     * 3 items: index 2 returns the third item, the index becomes 3 and is reset to 0. With no
     * items loaded, get throws IndexOutOfBoundsException.
     */
    public RSS getNextRSS()
    {
        RSS result = rssItems.get(rssIndex);


        rssIndex++;

        if (rssIndex >= rssItems.size())
        {
            rssIndex = 0;
        }

        return result;
    }

    public void resetLastLoadDate()
    {
        // Makes the next canLoad return true, so the next load sends a request.
        lastLoadDate = null;
    }

    @Override
    protected ResultBase BuildResultFromEvent(CallFinishedEvent event) {
        // The load time is recorded when the response is processed, not when the request is sent,
        // so canLoad stays true until a first response arrives.
        lastLoadDate = DateTime.now();

        GetRssResult result = GetRssResult.BuildFromJSONObject((JSONObject) event.getResult());

        // The old items are dropped before the new ones are added; getRssItems must not return
        // null.
        rssItems.clear();
        rssItems.addAll(result.getRssItems());

        return result;
    }

    /**
     * hoursBetween counts whole hours, so 59 minutes after a load gives 0 and returns false, while
     * 60 minutes gives 1 and allows a new load.
     */
    public boolean canLoad()
    {
        if (lastLoadDate == null)
        {
            return true;
        }
        else
        {
            int hourDiff = Hours.hoursBetween(lastLoadDate, DateTime.now()).getHours();

            return (hourDiff >= 1);
        }
    }

    @Override
    public void load() throws Exception {
        if (canLoad())
        {
            // The index restarts before the request, so cycling begins with the first item of the
            // list.
            rssIndex = 0;
            Map<String, String> params = new HashMap<String, String>();

            params.put("_type", "0");

            try {
                WebServiceCaller.getInstance().setWebServiceUrl(Helper.GetDatasAddress(getContext()));

                callServerTask = new CallServerTask(MethodNameGetRss, params);
                callServerTask.addMyEventListener(this);
                callServerTask.execute(WebServiceCaller.getInstance());

            } catch (Exception e) {
                Helper.ShowException(e, getContext());
            }
        }
    }
}
