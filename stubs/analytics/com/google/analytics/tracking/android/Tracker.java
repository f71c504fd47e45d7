// Stand-in for Google Analytics v2 (Tracker of the Android tracking library), which no registry
// serves: it records nothing.
package com.google.analytics.tracking.android;

public class Tracker {
    public void sendView(String appScreen) {
    }
}
