/*
 * An event that carries the caller and a result. The result can be replaced after the event is
 * built, so later handlers read the replacement.
 */
package Models;

import java.util.EventObject;

/**
 * Raised when a call ends. The source is the object that made the call; the result is what
 * the call produced, replaced by the models with the parsed result.
 */
public class CallFinishedEvent extends EventObject {

    private Object result;

    public CallFinishedEvent(Object source, Object result) {
        super(source);
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
