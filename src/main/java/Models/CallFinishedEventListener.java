package Models;

import java.util.EventListener;

/**
 * Schema for the method to call after the end of a call to a webservice
 */
public interface CallFinishedEventListener extends EventListener{
	/**
	 * A CallFinishedEvent has just been raised.
	 * @param p_event
	 * @throws Exception
	 */
	public void CallFinishedEventOccured(CallFinishedEvent p_event) throws Exception;
}
