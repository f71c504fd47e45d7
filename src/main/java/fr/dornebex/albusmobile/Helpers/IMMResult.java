/*
 * Keeps the last result code sent to this ResultReceiver and lets a caller wait briefly for it.
 */
package fr.dornebex.albusmobile.Helpers;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

public class IMMResult extends ResultReceiver {
    /**
     * -1 means no result has arrived yet.
     */
    public int result = -1;

    public IMMResult() {
        super(null);
    }

    @Override
    public void onReceiveResult(int r, Bundle data) {
        result = r;
    }

    // poll result value for up to 500 milliseconds
    public int getResult() {
        try {
            int sleep = 0;
            // Polls every 100 ms, at most five times, then returns whatever is stored, still -1 if
            // nothing came.
            while (result == -1 && sleep < 500) {
                Thread.sleep(100);
                sleep += 100;
            }
        } catch (InterruptedException e) {
            Log.e("IMMResult", String.valueOf(e.getMessage()));
        }

        return result;
    }
}
