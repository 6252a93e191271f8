/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Written from the app's calls: no map renderer and no map service. The map holds its overlays,
 * centre and zoom and draws only the overlays; positions use Web Mercator arithmetic with 256-pixel
 * tiles, so the app's own overlays, balloons and zoom-to-span run as they would.
 * Projection: Web Mercator between positions and the map view's pixels, at the map's current
 * centre and zoom.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

    static final int TILE_SIZE = 256;

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    static double worldSize(int zoom) {
        return (double) TILE_SIZE * (1L << zoom);
    }

    static double worldX(double longitude, int zoom) {
        return (longitude + 180.0) / 360.0 * worldSize(zoom);
    }

    static double worldY(double latitude, int zoom) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double longitude(double worldX, int zoom) {
        return worldX / worldSize(zoom) * 360.0 - 180.0;
    }

    static double latitude(double worldY, int zoom) {
        double y = 0.5 - worldY / worldSize(zoom);
        return 90.0 - 360.0 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
    }

    /** The pixel of the map view where the point lies; fills and returns out (a new Point if null). */
    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        int zoom = mapView.getZoomLevel();
        GeoPoint c = mapView.getMapCenter();
        double dx = worldX(in.getLongitudeE6() / 1E6, zoom) - worldX(c.getLongitudeE6() / 1E6, zoom);
        double dy = worldY(in.getLatitudeE6() / 1E6, zoom) - worldY(c.getLatitudeE6() / 1E6, zoom);
        out.set((int) Math.round(mapView.getWidth() / 2.0 + dx), (int) Math.round(mapView.getHeight() / 2.0 + dy));
        return out;
    }

    /** The position under a pixel of the map view. */
    public GeoPoint fromPixels(int x, int y) {
        int zoom = mapView.getZoomLevel();
        GeoPoint c = mapView.getMapCenter();
        double wx = worldX(c.getLongitudeE6() / 1E6, zoom) + x - mapView.getWidth() / 2.0;
        double wy = worldY(c.getLatitudeE6() / 1E6, zoom) + y - mapView.getHeight() / 2.0;
        return new GeoPoint((int) Math.round(latitude(wy, zoom) * 1E6), (int) Math.round(longitude(wx, zoom) * 1E6));
    }
}
