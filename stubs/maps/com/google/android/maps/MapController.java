// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), which no registry serves:
// the controller of a MapView, which stores the zoom and centre in the view.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = zoomLevel;
        return zoomLevel;
    }

    /**
     * Sets the centre at once, whereas the library moves the map there by an animation.
     */
    public void animateTo(GeoPoint point) {
        mapView.center = point;
    }
}
