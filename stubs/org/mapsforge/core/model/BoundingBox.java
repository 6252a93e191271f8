/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * BoundingBox: the area a map file covers.
 */
package org.mapsforge.core.model;

public class BoundingBox {

    public final double minLatitude;
    public final double minLongitude;
    public final double maxLatitude;
    public final double maxLongitude;

    public BoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
        this.minLatitude = minLatitude;
        this.minLongitude = minLongitude;
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
    }

    public boolean contains(GeoPoint p) {
        return p.getLatitude() >= minLatitude && p.getLatitude() <= maxLatitude
                && p.getLongitude() >= minLongitude && p.getLongitude() <= maxLongitude;
    }

    public GeoPoint getCenterPoint() {
        return new GeoPoint((minLatitude + maxLatitude) / 2, (minLongitude + maxLongitude) / 2);
    }
}
