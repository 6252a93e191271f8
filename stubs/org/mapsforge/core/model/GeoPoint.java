/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * GeoPoint: a position in degrees.
 */
package org.mapsforge.core.model;

public class GeoPoint {

    /** Equatorial radius of the WGS84 ellipsoid, in metres. */
    private static final double EQUATORIAL_RADIUS = 6378137.0;

    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this(latitudeE6 / 1E6, longitudeE6 / 1E6);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Degrees of latitude that span that many metres. */
    public static double latitudeDistance(int meters) {
        return meters * 360.0 / (2 * Math.PI * EQUATORIAL_RADIUS);
    }

    /** Degrees of longitude that span that many metres at that latitude. */
    public static double longitudeDistance(int meters, double latitude) {
        return meters * 360.0 / (2 * Math.PI * EQUATORIAL_RADIUS * Math.cos(Math.toRadians(latitude)));
    }
}
