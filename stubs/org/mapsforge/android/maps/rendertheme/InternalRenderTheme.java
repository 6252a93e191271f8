/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * InternalRenderTheme: the render themes a map view can be given; ZALRIBEX is the app's own.
 * Nothing is rendered with it here.
 */
package org.mapsforge.android.maps.rendertheme;

public enum InternalRenderTheme {
    ZALRIBEX
}
