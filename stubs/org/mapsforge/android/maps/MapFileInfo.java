/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * MapFileInfo: what a map file's header tells, here its bounding box.
 */
package org.mapsforge.android.maps;

import org.mapsforge.core.model.BoundingBox;

public class MapFileInfo {

    public final BoundingBox boundingBox;

    MapFileInfo(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }
}
