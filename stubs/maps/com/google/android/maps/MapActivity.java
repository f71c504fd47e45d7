// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), which no registry serves:
// the activity that hosts a MapView, here a plain Activity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
