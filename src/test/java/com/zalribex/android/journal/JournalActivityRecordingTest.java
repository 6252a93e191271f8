/*
 * Exercises GPS path recording from a journal's timeline under Robolectric. Location permission,
 * the GPS provider and a battery at 50 of 100 are set up first. The recording's alarm is then
 * fired by hand through the location poller and the polling service, and simulated fixes are
 * checked as stored track points. The segment is followed through the records and record screens.
 * A second journal must confirm stopping the first recording before starting its own, and a last
 * press stops everything.
 */
package com.zalribex.android.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.ListView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.journal.activities.JournalActivity;
import com.zalribex.android.journal.activities.JournalEditionActivity;
import com.zalribex.android.journal.activities.RecordActivity;
import com.zalribex.android.journal.activities.RecordsActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.TrackSegment;
import com.zalribex.android.location.GPSManager;
import com.zalribex.android.location.LocationPoller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class JournalActivityRecordingTest extends JournalTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The recording's alarm goes off: the poller hands it to the service, which waits for a fix. */
    private void alarmFires() {
        // Takes the intent carried by the next scheduled alarm and hands it to the poller's
        // receiver, then feeds the service start that receiver made to the service. Clearing
        // started services first makes that start the next one.
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        shadowOf(app).clearStartedServices(); // the timeline's binding
        new LocationPoller().onReceive(app, fired);
        poller.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    @Test
    public void recordFromTheTimelineFillsASegmentListedInRecordsAndAnotherJournalAsksFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Journal a = journal("Alps"), b = journal("Lakes");
        GPSManager gps = GPSManager.getInstance();

        JournalActivity ta = start(JournalActivity.class, new Intent().putExtra(Constants.BUNDLE_JOURNAL, a));
        ta.findViewById(R.id.linearLayoutRecordMyPath).performClick();
        // Before any alarm has fired, the button shows the searching text.
        assertEquals(ta.getString(R.string.trip_buttons_SearchingRecord), text(ta.findViewById(R.id.linearLayoutRecordMyPath), R.id.TextViewRecordMyPath));
        alarmFires();
        // The fired alarm starts the recording service for journal a.
        assertTrue(gps.isServiceRunning(a.getId()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.5);
        fix.setLongitude(8.25);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the fix, which becomes the first point of a's first segment. The button
        // text then shows an accuracy with ±.
        idle();
        TrackSegment segment = dbh.getSegments(a).get(0);
        assertEquals(46.5, dbh.getPoints(segment).get(0).getLatitude(), 1e-9);
        assertTrue(text(ta.findViewById(R.id.linearLayoutRecordMyPath), R.id.TextViewRecordMyPath).contains("±"));

        // Records: reached from the journal's edition form.
        JournalEditionActivity form = start(JournalEditionActivity.class, new Intent().putExtra(Constants.BUNDLE_JOURNAL, a));
        tap(form.findViewById(R.id.itemRecordsList));
        // The records screen is started from the intent sent by the form's records item.
        RecordsActivity records = start(RecordsActivity.class, shadowOf(form).getNextStartedActivity());
        ListView segments = (ListView) records.findViewById(R.id.listViewRecords);
        assertEquals(1, segments.getAdapter().getCount());
        // Clicking the only segment opens its points.
        segments.performItemClick(row(segments, 0), 0, 0);
        RecordActivity points = start(RecordActivity.class, shadowOf(records).getNextStartedActivity());
        ListView lv = (ListView) points.findViewById(R.id.listViewTrackPoints);
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(text(row(lv, 0), R.id.textViewDetailsPoint).contains("46.5"));

        // Another journal asks to stop this recording first, then records its own segment.
        JournalActivity tb = start(JournalActivity.class, new Intent().putExtra(Constants.BUNDLE_JOURNAL, b));
        tb.findViewById(R.id.linearLayoutRecordMyPath).performClick();
        // While a is recording, pressing record in b first asks for confirmation and leaves a
        // running until yes.
        assertEquals(tb.getString(R.string.rec_stopconfirmation_OtherTripMessage), dialogMessage());
        assertTrue(gps.isServiceRunning(a.getId()));
        yes();
        assertFalse(gps.isServiceRunning(a.getId()));
        // After the switch, the next alarm starts the service for b.
        alarmFires();
        assertTrue(gps.isServiceRunning(b.getId()));
        fix.setLatitude(45.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // The second fix lands in b's own segment.
        assertEquals(1, dbh.getPoints(dbh.getSegments(b).get(0)).size());
        assertEquals(1, lv.getAdapter().getCount()); // the open record shows only its own segment

        tb.findViewById(R.id.linearLayoutRecordMyPath).performClick();
        // A second press in b stops recording: no alarm stays scheduled and no journal's service
        // runs.
        assertNull(alarms().getNextScheduledAlarm());
        assertFalse(gps.isServiceRunning());
    }
}
