/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * MapView: made in a MapContext, which it registers with; draws a plain background and its
 * overlays; a drag moves the map, a tap goes to the overlays (last added first). The host drives
 * onPause/onResume/destroy.
 */
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.android.maps.rendertheme.InternalRenderTheme;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.util.MercatorProjection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends FrameLayout {

    static final byte ZOOM_MIN = 0;
    static final byte ZOOM_MAX = 18;
    private static final byte ZOOM_DEFAULT = 12;

    private final List<Overlay> overlays = Collections.synchronizedList(new OverlayList());
    private final Projection projection = new Projection(this);
    private final MapController controller = new MapController(this);
    private final MapGenerator mapGenerator = new MapGenerator();
    private final MapDatabase mapDatabase = new MapDatabase();
    private final MapZoomControls zoomControls;
    private final GestureDetector gestures;
    private MapPosition mapPosition = new MapPosition(new GeoPoint(0.0, 0.0), ZOOM_DEFAULT);
    private InternalRenderTheme renderTheme;
    private float textScale = 1;
    private boolean paused = false;

    /**
     * @param context a MapContext, which the view registers with.
     */
    public MapView(Context context) {
        super(context);
        if (!(context instanceof MapContext)) {
            throw new IllegalArgumentException("context is not a MapContext");
        }
        setId(((MapContext) context).getMapViewId());
        ((MapContext) context).registerMapView(this);
        setWillNotDraw(false);

        zoomControls = new MapZoomControls(context, this);
        addView(zoomControls.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                controller.setCenter(projection.fromPixels((int) (getWidth() / 2 + dx), (int) (getHeight() / 2 + dy)));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
                List<Overlay> topFirst = new ArrayList<Overlay>(overlays);
                Collections.reverse(topFirst);
                for (Overlay o : topFirst) {
                    if (o.onTap(p, MapView.this)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setBuiltInZoomControls(boolean on) {
        zoomControls.getView().setVisibility(on ? VISIBLE : GONE);
    }

    public MapZoomControls getMapZoomControls() {
        return zoomControls;
    }

    public void setRenderTheme(InternalRenderTheme theme) {
        renderTheme = theme;
    }

    public void setTextScale(float scale) {
        textScale = scale;
    }

    /** Opens the map file and centres on the area it covers. */
    public void setMapFile(File mapFile) {
        mapDatabase.openFile(mapFile);
        setCenterAndZoom(new MapPosition(mapDatabase.getMapFileInfo().boundingBox.getCenterPoint(),
                mapPosition.getZoomLevel()));
    }

    public MapDatabase getMapDatabase() {
        return mapDatabase;
    }

    public MapGenerator getMapGenerator() {
        return mapGenerator;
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

    public MapPosition getMapPosition() {
        return mapPosition;
    }

    /** Moves the map; the zoom listener is told when the zoom level changes. */
    public void setCenterAndZoom(MapPosition position) {
        byte zoom = (byte) Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, position.getZoomLevel()));
        boolean zoomChanged = zoom != mapPosition.getZoomLevel();
        mapPosition = new MapPosition(position.geoPoint, zoom);
        invalidate();
        if (zoomChanged) {
            zoomControls.onZoomLevelChanged(zoom);
        }
    }

    /** The world pixel at the view's top-left corner at that zoom. */
    Point getDrawPosition(byte zoomLevel) {
        GeoPoint c = mapPosition.geoPoint;
        return new Point((int) Math.round(MercatorProjection.longitudeToPixelX(c.getLongitude(), zoomLevel) - getWidth() / 2.0),
                (int) Math.round(MercatorProjection.latitudeToPixelY(c.getLatitude(), zoomLevel) - getHeight() / 2.0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        if (paused) {
            return;
        }
        byte zoom = mapPosition.getZoomLevel();
        Point drawPosition = getDrawPosition(zoom);
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            o.draw(canvas, drawPosition, projection, zoom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    void onPause() {
        paused = true;
    }

    void onResume() {
        paused = false;
        invalidate();
    }

    void destroy() {
        overlays.clear();
        mapDatabase.closeFile();
    }

    /** Hands each added overlay this view, for its redraw requests. */
    private class OverlayList extends ArrayList<Overlay> {
        @Override
        public boolean add(Overlay overlay) {
            overlay.setMapView(MapView.this);
            invalidate();
            return super.add(overlay);
        }

        @Override
        public void add(int index, Overlay overlay) {
            overlay.setMapView(MapView.this);
            invalidate();
            super.add(index, overlay);
        }
    }
}
