/*
 * Base for models whose result is delivered to an Activity. initActivity must be called before
 * load, because it supplies both the Context and the listener, which is the activity itself cast
 * to CallFinishedEventListener and fails with ClassCastException otherwise. When a call completes,
 * CallFinishedEventOccured replaces the raw event result with the subclass's parsed ResultBase and
 * forwards that same event object.
 */
package Models;

import Models.Results.ResultBase;

import android.app.Activity;
import android.content.Context;

public abstract class ModelBase implements CallFinishedEventListener {

    private Activity activity;
    private CallFinishedEventListener listener;

    public void initActivity(Activity activity) {
        this.activity = activity;
        this.listener = (CallFinishedEventListener)activity;
    }

    public Context getContext() {
        return activity;
    }

    public abstract void load() throws Exception;

    protected abstract ResultBase BuildResultFromEvent(CallFinishedEvent event);

    @Override
    public void CallFinishedEventOccured(CallFinishedEvent event) throws Exception {

        event.setResult(BuildResultFromEvent(event));

        listener.CallFinishedEventOccured(event);
    }
}
