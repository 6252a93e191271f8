/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * MercatorProjection: between degrees and world pixels at a zoom level.
 */
package org.mapsforge.core.util;

public final class MercatorProjection {

    public static final int TILE_SIZE = 256;
    public static final double EARTH_CIRCUMFERENCE = 40075016.686;
    public static final double LATITUDE_MAX = 85.05112877980659;

    private MercatorProjection() {
    }

    public static long getMapSize(byte zoomLevel) {
        return (long) TILE_SIZE << zoomLevel;
    }

    /** Metres per pixel at that latitude and zoom. */
    public static double calculateGroundResolution(double latitude, byte zoomLevel) {
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE / getMapSize(zoomLevel);
    }

    public static double longitudeToPixelX(double longitude, byte zoomLevel) {
        return (longitude + 180.0) / 360.0 * getMapSize(zoomLevel);
    }

    public static double latitudeToPixelY(double latitude, byte zoomLevel) {
        double lat = Math.max(-LATITUDE_MAX, Math.min(LATITUDE_MAX, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * getMapSize(zoomLevel);
    }

    public static double pixelXToLongitude(double pixelX, byte zoomLevel) {
        return pixelX / getMapSize(zoomLevel) * 360.0 - 180.0;
    }

    public static double pixelYToLatitude(double pixelY, byte zoomLevel) {
        double y = 0.5 - pixelY / getMapSize(zoomLevel);
        return 90.0 - 360.0 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
    }
}
