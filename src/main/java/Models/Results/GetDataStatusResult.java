package Models.Results;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processed data status result (offset and completeness)
 */
public class GetDataStatusResult extends ResultBase
{
	private static final String JsonKeyOffset = "Offset";
	private static final String JsonKeyIsComplete = "IsComplete";

	private int offset;
	private boolean isComplete;

	public GetDataStatusResult()
	{

	}

	/**
	 * Returns how much data has be downloaded
	 * @return Data offset
	 */
	public int getOffset()
	{
		return offset;
	}

	/**
	 * Returns whether data alreay downloaded is complete or not
	 * @return True of false
	 */
	public boolean isComplete()
	{
		return isComplete;
	}

	/**
	 * A missing or null key leaves offset at 0 and isComplete at false.
	 */
	@Override
	protected void initFromJSONObject(JSONObject json) throws JSONException
	{
		super.initFromJSONObject(json);

		if(!json.isNull(JsonKeyOffset))
		{
			this.offset= json.getInt(JsonKeyOffset);
		}

		if(!json.isNull(JsonKeyIsComplete))
		{
			this.isComplete= json.getBoolean(JsonKeyIsComplete);
		}
	}

	/**
	 * Creates the Object from its JSON equivalent
	 * @param json JSON version
	 * @return Parsed object
	 */
	public static GetDataStatusResult BuildFromJSONObject(JSONObject json) throws JSONException
	{
		// Unlike the other results, a parse error here is thrown as JSONException instead of
		// returning null.
		GetDataStatusResult res = new GetDataStatusResult();
		res.initFromJSONObject(json);
		return res;
	}
}
