/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Written from the app's calls: no map renderer and no map service. The map holds its overlays,
 * centre and zoom and draws only the overlays; positions use Web Mercator arithmetic with 256-pixel
 * tiles, so the app's own overlays, balloons and zoom-to-span run as they would.
 * MapActivity: the activity that hosts map views.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
