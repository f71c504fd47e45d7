// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), which no registry serves:
// an overlay of markers whose items the subclass gives through createItem and size.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    public ItemizedOverlay(Drawable defaultMarker) {
    }

    protected static Drawable boundCenterBottom(Drawable marker) {
        return marker;
    }

    // The library reads the items here to draw them; nothing is drawn.
    protected final void populate() {
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Calls createItem on every request, so each call makes a new item; the library hands back the
     * items that populate() created.
     */
    public final Item getItem(int position) {
        return createItem(position);
    }
}
