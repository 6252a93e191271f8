/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * Projection: from positions to the map view's pixels at a zoom level, about the map's centre.
 */
package org.mapsforge.android.maps;

import android.graphics.Point;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.util.MercatorProjection;

public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /** The pixel of the map view where the point lies at that zoom; fills and returns out (a new Point if null). */
    public Point toPoint(GeoPoint in, Point out, byte zoomLevel) {
        if (out == null) {
            out = new Point();
        }
        Point origin = mapView.getDrawPosition(zoomLevel);
        out.set((int) Math.round(MercatorProjection.longitudeToPixelX(in.getLongitude(), zoomLevel) - origin.x),
                (int) Math.round(MercatorProjection.latitudeToPixelY(in.getLatitude(), zoomLevel) - origin.y));
        return out;
    }

    /** The position under a pixel of the map view at the current zoom. */
    public GeoPoint fromPixels(int x, int y) {
        byte zoom = mapView.getMapPosition().getZoomLevel();
        Point origin = mapView.getDrawPosition(zoom);
        return new GeoPoint(MercatorProjection.pixelYToLatitude(origin.y + y, zoom),
                MercatorProjection.pixelXToLongitude(origin.x + x, zoom));
    }
}
