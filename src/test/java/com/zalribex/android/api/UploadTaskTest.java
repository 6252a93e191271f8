package com.zalribex.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalribex.android.api.tasks.UploadTask;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;
import com.zalribex.server.ZalribexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest extends ServerTestBase {

    private static final long T0 = 1700049600000L; // 2023-11-15 12:00 UTC

    private boolean upload(Fragment fragment, Journal j) throws Exception {
        final Boolean[] finished = new Boolean[1];
        UploadTask task = new UploadTask(fragment, j, ApiSession.getAccount(activity), new UploadTask.UploadListener() {
            public void onProgress(int progress) {}
            public void onMessage(String string) {}
            public void onUploadFinish(boolean success) {
                finished[0] = success;
            }
        }, false);
        task.execute();
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return finished[0];
    }

    @Test
    public void aJournalReachesTheServerAndADeletedDayNoteLeavesIt() throws Exception {
        logIn("hal@example.org", "secret7", "hal");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "sync").commit();
        host.getSupportFragmentManager().executePendingTransactions();

        DatabaseHelper dbh = DatabaseHelper.getDBHelper(activity);
        Journal j = new Journal();
        j.setTitle("Lisbon");
        dbh.insertOrUpdateJournal(j);
        Poi p = new Poi();
        p.setJournalId(j.getId());
        p.setTitle("Castle");
        p.setStartDate(T0);
        dbh.insertOrUpdatePoi(p, false);
        DayDescription dd = new DayDescription();
        dd.setJournalId(j.getId());
        dd.setTimestamp(T0);
        dd.setTitle("Arrival");
        dbh.insertOrUpdateDayDescription(dd, false);
        TrackSegment s = new TrackSegment();
        s.setJournalId(j.getId());
        s.setStartDate(T0);
        dbh.insertOrUpdateTrackSegment(s);
        for (int i = 1; i <= 2; i++) {
            TrackPoint tp = new TrackPoint();
            tp.setSegmentId(s.getId());
            tp.setTimestamp(T0 + i * 60000);
            tp.setLatitude(38.7 + i / 100.0);
            dbh.insertOrUpdateTrackPoint(tp);
        }

        assertTrue(upload(fragment, j));
        ZalribexServer.Trip trip = server.getTrip(j.getApiId());
        assertEquals("Lisbon", trip.fields.get("title"));
        assertEquals(trip.code, dbh.getJournal(j.getId()).getCode());
        assertEquals("Castle", trip.pois.get(dbh.getPois(j).get(0).getApiId()).get("poiTitle"));
        assertEquals("Arrival", trip.days.get(String.valueOf(T0)).get("dayTitle"));
        assertEquals("all circles", trip.permissions.get(0).type);
        assertEquals("restricted", trip.permissions.get(0).privacy);
        // Points in the order they were recorded.
        assertTrue(trip.gpx.indexOf("lat=\"38.710000\"") < trip.gpx.indexOf("lat=\"38.720000\""));
        assertTrue(trip.gpx.contains("<time>2023-11-15T12:01:00Z</time>"));

        dbh.removeDayDescription(dbh.getDayDescriptions(j).get(0), false);
        assertTrue(upload(fragment, j));
        assertTrue(trip.days.isEmpty());
        assertEquals(1, server.getTrips(server.getAccount("hal@example.org")).size());
        DatabaseHelper.releaseHelper(dbh);
    }
}
