/*
 * Stand-in for MapViewBalloons' BalloonItemizedOverlay (com.readystatesoftware.mapviewballoons),
 * which no registry serves. Written from the app's calls: an ItemizedOverlay of the Google Maps
 * stand-in that shows a balloon with the item's title and snippet over a tapped marker; a tap on
 * the balloon is reported through onBalloonTap, a second tap on the marker hides it.
 */
package com.readystatesoftware.mapviewballoons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

    private final MapView mapView;
    private final Drawable marker;
    private TextView balloon;
    private int balloonIndex = -1;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.marker = defaultMarker;
        this.mapView = mapView;
    }

    /** The balloon of the item at that index was tapped; true if handled. */
    protected boolean onBalloonTap(int index, Item item) {
        return false;
    }

    @Override
    protected boolean onTap(final int index) {
        if (balloon != null && balloonIndex == index) {
            hideBalloon();
            return true;
        }
        final Item item = getItem(index);
        if (balloon == null) {
            balloon = new TextView(mapView.getContext());
            balloon.setBackgroundColor(Color.WHITE);
            balloon.setTextColor(Color.BLACK);
            balloon.setPadding(12, 8, 12, 8);
            mapView.addView(balloon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        balloonIndex = index;
        String text = item.getTitle() == null ? "" : item.getTitle();
        if (item.getSnippet() != null) {
            text += "\n" + item.getSnippet();
        }
        balloon.setText(text);
        balloon.setVisibility(View.VISIBLE);
        balloon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBalloonTap(index, item);
            }
        });
        mapView.invalidate();
        return true;
    }

    private void hideBalloon() {
        balloon.setVisibility(View.GONE);
        balloonIndex = -1;
    }

    @Override
    public void draw(Canvas canvas, MapView mv, boolean shadow) {
        super.draw(canvas, mv, shadow);
        if (balloon != null && balloonIndex >= 0 && balloonIndex < size()) {
            // Keeps the balloon above its marker as the map moves.
            Point p = mv.getProjection().toPixels(getItem(balloonIndex).getPoint(), null);
            balloon.setTranslationX(p.x - balloon.getWidth() / 2f);
            balloon.setTranslationY(p.y + marker.getBounds().top - balloon.getHeight());
        }
    }
}
