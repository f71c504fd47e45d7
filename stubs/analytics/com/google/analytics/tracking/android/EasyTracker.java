// Stand-in for Google Analytics v2 (EasyTracker of the Android tracking library), which no
// registry serves: it records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
