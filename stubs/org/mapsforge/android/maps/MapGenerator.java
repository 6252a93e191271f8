/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * MapGenerator: what the (absent) tile renderer tells of its zoom range.
 */
package org.mapsforge.android.maps;

public class MapGenerator {

    public byte getZoomLevelMax() {
        return MapView.ZOOM_MAX;
    }
}
