/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * Overlay: something drawn over the map in the map's pixels; it may take taps.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Point;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.core.model.GeoPoint;

public abstract class Overlay {

    private MapView mapView;

    /** Called by the map view this overlay is added to. */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Draws the overlay.
     * @param drawPosition the world pixel at the view's top-left corner at drawZoomLevel.
     */
    protected abstract void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel);

    /** Called by the map view to draw. */
    public final void draw(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
        drawOverlayBitmap(canvas, drawPosition, projection, drawZoomLevel);
    }

    /** Asks the map view to draw again. */
    public void requestRedraw() {
        if (mapView != null) {
            mapView.postInvalidate();
        }
    }

    /** A tap on the map at that position; true if this overlay took it. */
    public boolean onTap(GeoPoint geoPoint, MapView mapView) {
        return false;
    }
}
