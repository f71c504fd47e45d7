/*
 * Model with no server call: load builds an event holding an empty ResultBase and pushes it
 * through the ModelBase handler right away, so the activity is notified before load returns.
 * BuildResultFromEvent passes that result through unchanged, and initActivity must still be called
 * first.
 */
package Models;

import Models.Results.ResultBase;

public class NoCallModel extends ModelBase {
    @Override
    protected ResultBase BuildResultFromEvent(CallFinishedEvent event) {
        return (ResultBase)event.getResult();
    }

    @Override
    public void load() throws Exception {
        CallFinishedEvent event = new CallFinishedEvent(this, new ResultBase());
        CallFinishedEventOccured(event);
    }
}
