/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * MapPosition: a map centre with a zoom level.
 */
package org.mapsforge.core.model;

public class MapPosition {

    public final GeoPoint geoPoint;
    public final byte zoomLevel;

    public MapPosition(GeoPoint geoPoint, byte zoomLevel) {
        this.geoPoint = geoPoint;
        this.zoomLevel = zoomLevel;
    }

    public byte getZoomLevel() {
        return zoomLevel;
    }
}
