/*
 * Drives a guide's place list into its Mapsforge map with Robolectric and checks it end to end.
 * The MapView is found by walking the fragment's view tree, and its markers overlay is read by
 * reflection, so zoom levels show up as marker counts and sizes. A dispatched tap opens a place. A
 * GPS fix adds the my-location item, and two recreations check the map and list toggle.
 */
package com.zalribex.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.guide.activities.GuidePoiActivity;
import com.zalribex.android.guide.activities.GuidePoisListActivity;
import com.zalribex.android.guide.fragments.GuideMapsForgeFragment;
import com.zalribex.android.guide.fragments.GuidePoisListFragment;
import com.zalribex.android.guide.model.GuidePoi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GuideMapTest extends GuideTestBase {

    /**
     * Dispatches a single-pointer event at p straight to v; a tap is a down and then an up at the
     * same point.
     */
    private static void touch(View v, int action, Point p) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, p.x, p.y, 0));
    }

    /**
     * createItem(int) is made accessible by reflection so the test can read the i-th marker the
     * overlay holds at that moment.
     */
    private static OverlayItem item(ArrayItemizedOverlay o, int i) throws Exception {
        Method m = ArrayItemizedOverlay.class.getDeclaredMethod("createItem", int.class);
        m.setAccessible(true);
        return (OverlayItem) m.invoke(o, i);
    }

    @Test
    public void markersByZoomAPlaceAndMyPosition() throws Exception {
        // The guide is installed first so the Temple's stored row exists. That row is updated
        // before the list opens, so the map reads importance 5.
        installGuide();
        GuidePoi temple = db().getGuidePoi("evo-1", "en");
        temple.setImportance(5); // above the four marker sizes
        db().getDaoGuidePoi().update(temple);
        GuidePoisListActivity list = openSee();
        list.onOptionsItemSelected(new ActionMenuItem(list, 0, R.id.action_bar_map, 0, 0, null));
        // Idling the main looper lets the fragment swap run before the map fragment is looked up
        // in the content container.
        shadowOf(Looper.getMainLooper()).idle();
        GuideMapsForgeFragment map = (GuideMapsForgeFragment) list.getSupportFragmentManager().findFragmentById(android.R.id.content);
        View v = map.getView();
        // Follows first children only, down to the MapView.
        while (!(v instanceof MapView))
            v = ((ViewGroup) v).getChildAt(0);
        final MapView mv = (MapView) v;
        ArrayItemizedOverlay pois = null;
        // With several itemized overlays, the last one wins.
        for (Overlay o : mv.getOverlays())
            if (o instanceof ArrayItemizedOverlay)
                pois = (ArrayItemizedOverlay) o;
        final ArrayItemizedOverlay markers = pois;
        waitFor(() -> markers.size() > 0);

        mv.getController().setZoom(13); // the Temple (min zoom 13), not yet the Cathedral (14)
        assertEquals(1, markers.size());
        mv.getController().setZoom(14);
        assertEquals(2, markers.size());
        assertEquals(50, item(markers, 0).getMarker().getBounds().width()); // importance 5 (drawn as 4) then 3
        assertEquals(44, item(markers, 1).getMarker().getBounds().width());

        // Projects the Temple's point to screen pixels at zoom 14, the zoom just set, then moves
        // 25 pixels right and down, which is half the 50-pixel width asserted above.
        Point p = mv.getProjection().toPoint(item(markers, 0).getPoint(), null, (byte) 14);
        p.offset(25, 25);
        touch(mv, MotionEvent.ACTION_DOWN, p);
        touch(mv, MotionEvent.ACTION_UP, p);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Skips any other started activities up to the place screen; its id extra, 0 if absent,
        // must be the Temple's.
        Intent place = next(list, GuidePoiActivity.class);
        assertEquals(db().getGuidePoi("evo-1", "en").getId(), place.getIntExtra(Constants.BUNDLE_POI_ID, 0));

        // Each check fills a fresh menu, so the second one sees only what the map adds once a fix
        // exists.
        MenuBuilder menu = new MenuBuilder(list);
        map.onCreateOptionsMenu(menu, null);
        assertNull(menu.findItem(R.id.action_bar_my_location));
        fix(list, 38.5705, -7.9085);
        menu = new MenuBuilder(list);
        map.onCreateOptionsMenu(menu, null);
        assertNotNull(menu.findItem(R.id.action_bar_my_location));
        map.onOptionsItemSelected(menu.findItem(R.id.action_bar_my_location));
        assertEquals(38.5705, mv.getMapPosition().geoPoint.getLatitude(), 0.001);

        // The screen turned on the list, then on the map: the button still switches.
        ActivityController<GuidePoisListActivity> c = Robolectric.buildActivity(GuidePoisListActivity.class, list.getIntent()).setup().recreate();
        c.get().onOptionsItemSelected(new ActionMenuItem(c.get(), 0, R.id.action_bar_map, 0, 0, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().getPrincipalFragment() instanceof GuideMapsForgeFragment);
        // recreate() runs before the argument is built, so both c.get() calls give the recreated
        // activity, which is now on the map.
        c.recreate().get().onOptionsItemSelected(new ActionMenuItem(c.get(), 0, R.id.action_bar_map, 0, 0, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().getPrincipalFragment() instanceof GuidePoisListFragment);
        c.pause().stop().destroy();
    }
}
