/*
 * Robolectric tests that a day's places and track, opened from the timeline's path icon, and a
 * single place, opened from its edit form, become overlays on WorkingMapsActivity and
 * MapsActivity, and where each map centres. Data is built through JournalTestBase helpers
 * (journal, poi, start, row, yes, follow) and the point helper here. The day test adds track
 * points meant to be filtered out, then counts overlays by class name and checks the centre on
 * both map screens from the same intent. The second test checks that a place with no position adds
 * no marker and leaves the zoom alone.
 */
package com.zalribex.android.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.journal.activities.JournalActivity;
import com.zalribex.android.journal.activities.MapsActivity;
import com.zalribex.android.journal.activities.PoiEditionActivity;
import com.zalribex.android.journal.activities.WorkingMapsActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;
import com.zalribex.android.journal.model.timeline.TimelineDaySection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WorkingMapsActivityTest extends JournalTestBase {

    /** Overlays of that kind (by name: MapsActivity has its own overlay classes). */
    private int count(MapView map, Class<?> c) {
        // Comparing simple names lets MapsActivity's own PositionOverlay count as
        // WorkingMapsActivity.PositionOverlay, which a Class comparison would miss.
        int n = 0;
        for (Overlay o : map.getOverlays()) {
            n += c.getSimpleName().equals(o.getClass().getSimpleName()) ? 1 : 0;
        }
        return n;
    }

    /** The map once its delayed centring has run. */
    private static MapView map(Activity m) {
        // Advances Robolectric's main-looper clock by 500 ms, so that work posted with up to that
        // delay runs before the map is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (MapView) m.findViewById(R.id.mapview);
    }

    private void point(TrackSegment s, long ts, double lat, double lon, float accuracy) {
        TrackPoint p = new TrackPoint();
        p.setSegmentId(s.getId());
        p.setTimestamp(ts);
        // The same default zone as the segment, so the points fall on the segment's day.
        p.setTimeZone(TimeZone.getDefault().getID());
        p.setLatitude(lat);
        p.setLongitude(lon);
        p.setAccuracy(accuracy);
        dbh.insertOrUpdateTrackPoint(p);
    }

    @Test
    public void aDaysPlacesAndPathAndOnePlaceBecomeOverlays() throws Exception {
        Journal j = journal("Paris");
        poi(j, "Louvre", T0, 48.86, 2.34);
        // Position 0,0 stands for a place without a fix; the checks expect no marker for it.
        poi(j, "Nowhere", T0 + 7200000, 0, 0);
        TrackSegment s = new TrackSegment();
        s.setJournalId(j.getId());
        s.setStartDate(T0);
        s.setEndDate(T0);
        s.setStartDateTimeZone(TimeZone.getDefault().getID());
        s.setEndDateTimeZone(TimeZone.getDefault().getID());
        dbh.insertOrUpdateTrackSegment(s);
        point(s, T0 + 60000, 48.86, 2.34, 10);
        point(s, T0 + 300000, 48.8601, 2.3401, 10); // within 50 m of the last kept point: dropped
        point(s, T0 + 600000, 48.865, 2.345, 10);
        point(s, T0 + 900000, 48.95, 2.45, 500); // inaccurate: dropped
        // Kept points span latitudes 48.86–48.87 and longitudes 2.34–2.35; the expected centre,
        // 48.865/2.345, is the midpoint of both ranges.
        point(s, T0 + 1200000, 48.87, 2.35, 10);
        // Stamped before the previous point, so in time order it sits between the two points at
        // 48.865 and 48.87.
        point(s, T0 + 1190000, 49.5, 3.0, 10); // a GPS jump of some 80 km in 10 s: dropped

        JournalActivity timeline = start(JournalActivity.class, new Intent().putExtra(Constants.BUNDLE_JOURNAL, j));
        ListView lv = (ListView) timeline.findViewById(R.id.listViewPois);
        row(lv, 1).findViewById(R.id.imageViewPath).performClick();
        yes(); // online map confirmation
        WorkingMapsActivity working = follow(timeline, WorkingMapsActivity.class);
        // MapsActivity, the other map screen, shows the same from the same extras.
        for (Activity m : new Activity[] {working, start(MapsActivity.class, working.getIntent())}) {
            MapView day = map(m);
            assertEquals(1, count(day, WorkingMapsActivity.PositionOverlay.class)); // no marker for Nowhere
            assertEquals(1, count(day, WorkingMapsActivity.StartEndPathOverlay.class));
            assertEquals(2, count(day, WorkingMapsActivity.PathOverlay.class));
            GeoPoint c = day.getMapCenter();
            // In microdegrees: 48.865 × 1e6 = 48865000, with a tolerance of 10.
            assertEquals(48865000, c.getLatitudeE6(), 10);
            assertEquals(2345000, c.getLongitudeE6(), 10);
        }

        // Finds the Louvre row by title instead of by position, then opens its edit form.
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            Object item = lv.getAdapter().getItem(k);
            if (item instanceof TimelineDaySection && "Louvre".equals(((TimelineDaySection) item).getPoi().getTitle())) {
                row(lv, k).performClick();
            }
        }
        PoiEditionActivity form = follow(timeline, PoiEditionActivity.class);
        form.findViewById(R.id.buttonShowPosition).performClick();
        yes();
        MapView place = map(follow(form, WorkingMapsActivity.class));
        // The first overlay holds the place's marker; the second shows the user's location.
        assertEquals(2, place.getOverlays().size()); // the place and my location
        GeoPoint louvre = ((WorkingMapsActivity.PositionOverlay) place.getOverlays().get(0)).getItem(0).getPoint();
        // 48.86 × 1e6 = 48860000, with a tolerance of 1.
        assertEquals(48860000, louvre.getLatitudeE6(), 1);
        assertEquals(2340000, louvre.getLongitudeE6(), 1);
        assertTrue(place.getMapCenter().equals(louvre));
    }

    @Test
    public void aPlaceWithoutPositionLeavesTheMapAsItIs() {
        // A new place shown before any fix: no marker, and no zoom onto 0,0.
        Intent i = new Intent().putExtra(Constants.BUNDLE_POI, new Poi());
        for (MapView m : new MapView[] {map(start(WorkingMapsActivity.class, i)), map(start(MapsActivity.class, i))}) {
            assertEquals(1, m.getOverlays().size()); // my location
            // The zoom stays at 1 because no place marker was added to zoom onto.
            assertEquals(1, m.getZoomLevel());
        }
    }
}
