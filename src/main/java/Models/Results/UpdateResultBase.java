/*
 * Adds to the base status an update outcome and a server timestamp, plus the JSON key names that
 * subclasses such as SyncCustomerResult use to fill them. The class only stores these values and
 * parses nothing itself.
 */
package Models.Results;

public abstract class UpdateResultBase extends ResultBase
{
	private eUpdateResult queryResult;
	private String timeStamp;
	
	public eUpdateResult getUpdateResult()
	{
		return queryResult;
	}
	public void setUpdateResult(eUpdateResult queryResult)
	{
		this.queryResult = queryResult;
	}
	
	public String getTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	protected static final String JsonKeyQueryResult = "QueryResult";
	protected static final String JsonKeyServerObject = "ServerObject";
	protected static final String JsonKeyTimeStamp = "TimeStamp";
}
