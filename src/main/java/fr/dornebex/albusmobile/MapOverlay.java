/*
 * Holds a growing list of map markers for a MapView overlay; addItem appends a point with its
 * title and snippet, and the base class reads them back through size and createItem.
 */
package fr.dornebex.albusmobile;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MapOverlay extends ItemizedOverlay<OverlayItem>{
    private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();

    public MapOverlay(Drawable defaultMarker) {
        // Anchors the marker image at its bottom centre, so the marker's tip sits on the point.
        super(boundCenterBottom(defaultMarker));
        populate();
    }

    public void addItem(GeoPoint p, String title, String snippet){
        OverlayItem newItem = new OverlayItem(p,title,snippet);
        overlayItemList.add(newItem);
        // populate() is called after each add so the base class reads the new size and creates the
        // new item.
        populate();
    }

    @Override
    protected OverlayItem createItem(int index) {
        return overlayItemList.get(index);
    }

    @Override
    public int size() {
        return overlayItemList.size();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow){
        super.draw(canvas, mapView, shadow);
    }
}
