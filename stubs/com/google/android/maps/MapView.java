/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Written from the app's calls: no map renderer and no map service. The map holds its overlays,
 * centre and zoom and draws only the overlays; positions use Web Mercator arithmetic with 256-pixel
 * tiles, so the app's own overlays, balloons and zoom-to-span run as they would.
 * MapView: a plain background with the overlays drawn on it; a drag moves the map, a tap goes to
 * the overlays (last added first), the built-in zoom controls are two buttons.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final Projection projection = new Projection(this);
    private final MapController controller = new MapController(this);
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = MIN_ZOOM;
    private LinearLayout zoomControls;
    private final GestureDetector gestures;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                center = projection.fromPixels((int) (getWidth() / 2 + dx), (int) (getHeight() / 2 + dy));
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
                for (Overlay o : overlaysTopFirst()) {
                    if (o.onTap(p, MapView.this)) {
                        invalidate();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public MapController getController() {
        return controller;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    void setCenterAndZoom(GeoPoint point, int zoomLevel) {
        center = point;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        invalidate();
    }

    public void setBuiltInZoomControls(boolean on) {
        if (on && zoomControls == null) {
            zoomControls = new LinearLayout(getContext());
            zoomControls.addView(zoomButton("-", -1));
            zoomControls.addView(zoomButton("+", 1));
            addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        if (zoomControls != null) {
            zoomControls.setVisibility(on ? VISIBLE : GONE);
        }
    }

    private Button zoomButton(String text, final int step) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCenterAndZoom(center, zoom + step);
            }
        });
        return b;
    }

    private List<Overlay> overlaysTopFirst() {
        List<Overlay> copy = new ArrayList<Overlay>(overlays);
        java.util.Collections.reverse(copy);
        return copy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            o.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
