/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Written from the app's calls: no map renderer and no map service. The map holds its overlays,
 * centre and zoom and draws only the overlays; positions use Web Mercator arithmetic with 256-pixel
 * tiles, so the app's own overlays, balloons and zoom-to-span run as they would.
 * MapController: moves and zooms its map view.
 */
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.setCenterAndZoom(point, mapView.getZoomLevel());
    }

    /**
     * Zooms in as far as a box of that size (microdegrees) still fits in the view around the
     * map's centre.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int w = Math.max(mapView.getWidth(), 1);
        int h = Math.max(mapView.getHeight(), 1);
        double lat = mapView.getMapCenter().getLatitudeE6() / 1E6;
        double halfLat = Math.abs(latSpanE6) / 2E6;
        double lonSpan = Math.abs((long) lonSpanE6) / 1E6;
        int zoom = MapView.MIN_ZOOM;
        for (int z = MapView.MAX_ZOOM; z >= MapView.MIN_ZOOM; z--) {
            double width = lonSpan / 360.0 * Projection.worldSize(z);
            double height = Projection.worldY(lat - halfLat, z) - Projection.worldY(lat + halfLat, z);
            if (width <= w && height <= h) {
                zoom = z;
                break;
            }
        }
        mapView.setCenterAndZoom(mapView.getMapCenter(), zoom);
    }
}
