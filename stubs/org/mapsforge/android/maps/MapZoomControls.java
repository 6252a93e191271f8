/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * MapZoomControls: the zoom buttons of a map view, and the listener told of every zoom change.
 */
package org.mapsforge.android.maps;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MapZoomControls {

    public interface OnZoomListener {
        void onZoom(int zoomLevel);
    }

    private final LinearLayout buttons;
    private OnZoomListener onZoomListener;

    MapZoomControls(Context context, final MapView mapView) {
        buttons = new LinearLayout(context);
        buttons.addView(button(context, "-", mapView, -1));
        buttons.addView(button(context, "+", mapView, 1));
        buttons.setVisibility(View.GONE);
    }

    private static Button button(Context context, String text, final MapView mapView, final int step) {
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mapView.getController().setZoom(mapView.getMapPosition().getZoomLevel() + step);
            }
        });
        return b;
    }

    View getView() {
        return buttons;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        onZoomListener = listener;
    }

    public byte getZoomLevelMax() {
        return MapView.ZOOM_MAX;
    }

    void onZoomLevelChanged(int zoomLevel) {
        if (onZoomListener != null) {
            onZoomListener.onZoom(zoomLevel);
        }
    }
}
