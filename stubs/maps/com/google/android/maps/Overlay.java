// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), which no registry serves:
// something drawn over a map; here it draws nothing.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
