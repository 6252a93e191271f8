/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * MapController: moves and zooms its map view.
 */
package org.mapsforge.android.maps;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.MapPosition;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint geoPoint) {
        mapView.setCenterAndZoom(new MapPosition(geoPoint, mapView.getMapPosition().getZoomLevel()));
    }

    public void setZoom(int zoomLevel) {
        mapView.setCenterAndZoom(new MapPosition(mapView.getMapPosition().geoPoint, (byte) zoomLevel));
    }
}
