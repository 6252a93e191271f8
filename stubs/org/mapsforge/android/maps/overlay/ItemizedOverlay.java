/*
 * Stand-in for mapsforge (org.mapsforge), the offline map library in the patched form the app
 * uses (map views hosted by a MapContext), which no registry serves. Written from the app's calls:
 * no map renderer. The map view holds its map file, centre, zoom and overlays and draws only the
 * overlays; positions use Web Mercator arithmetic with 256-pixel tiles.
 * ItemizedOverlay: items drawn with their own marker or the default one, whose bounds are relative
 * to the item's point; a tap inside a marker is reported through onTap(int).
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.core.model.GeoPoint;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Puts the marker's centre on the point. */
    public static Drawable boundCenter(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return marker;
    }

    protected abstract Item createItem(int index);

    public abstract int size();

    /** The item at that index was tapped; true if handled. */
    protected boolean onTap(int index) {
        return false;
    }

    private Drawable markerOf(Item item) {
        return item.getMarker() != null ? item.getMarker() : defaultMarker;
    }

    @Override
    protected void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
        Point p = new Point();
        for (int i = 0; i < size(); i++) {
            Item item = createItem(i);
            if (item == null) {
                continue;
            }
            projection.toPoint(item.getPoint(), p, drawZoomLevel);
            canvas.save();
            canvas.translate(p.x, p.y);
            markerOf(item).draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint geoPoint, MapView mapView) {
        byte zoom = mapView.getMapPosition().getZoomLevel();
        Point t = mapView.getProjection().toPoint(geoPoint, null, zoom);
        Point p = new Point();
        for (int i = size() - 1; i >= 0; i--) {
            Item item = createItem(i);
            if (item == null) {
                continue;
            }
            mapView.getProjection().toPoint(item.getPoint(), p, zoom);
            if (markerOf(item).getBounds().contains(t.x - p.x, t.y - p.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
