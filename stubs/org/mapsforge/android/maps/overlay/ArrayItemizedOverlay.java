/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * ArrayItemizedOverlay: an ItemizedOverlay over a list of items that can be filled and cleared.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ArrayItemizedOverlay extends ItemizedOverlay<OverlayItem> {

    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public ArrayItemizedOverlay(Drawable defaultMarker) {
        super(defaultMarker);
    }

    public void addItems(List<OverlayItem> newItems) {
        synchronized (items) {
            items.addAll(newItems);
        }
        requestRedraw();
    }

    public void clear() {
        synchronized (items) {
            items.clear();
        }
        requestRedraw();
    }

    /** The item at that index, or null if there is none. */
    @Override
    protected OverlayItem createItem(int index) {
        synchronized (items) {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }
    }

    @Override
    public int size() {
        synchronized (items) {
            return items.size();
        }
    }
}
