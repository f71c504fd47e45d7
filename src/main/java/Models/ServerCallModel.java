/*
 * Gives server-backed models one result path: an event already holding a ResultBase passes through
 * unchanged, and otherwise subclasses parse its JSON.
 */
package Models;

import Models.Results.ResultBase;

import org.json.JSONObject;

public abstract class ServerCallModel extends ModelBase {

	@Override
	protected final ResultBase BuildResultFromEvent(CallFinishedEvent event) {
		if (event.getResult() instanceof ResultBase)
			return (ResultBase)event.getResult();
		else
			return BuildResultFromJSON((JSONObject)event.getResult());
	}
	
	protected abstract ResultBase BuildResultFromJSON(JSONObject jsonObj);
}
