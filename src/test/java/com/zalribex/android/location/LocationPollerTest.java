package com.zalribex.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocationPollerTest {

    @Test
    public void recordingStoresFixInJournalSegmentAndStopUnschedules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));

        DatabaseHelper dbh = DatabaseHelper.getDBHelper(app);
        Journal journal = new Journal();
        journal.setTitle("Porto");
        dbh.insertOrUpdateJournal(journal);

        GPSManager gps = GPSManager.getInstance();
        gps.startService(app, journal);

        // The alarm fires: LocationPoller hands its extras to the service.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new LocationPoller().onReceive(app, fired);
        Intent started = shadowOf(app).getNextStartedService();
        LocationPollerService service = Robolectric.buildService(LocationPollerService.class, started)
            .create().startCommand(0, 1).get();
        assertTrue(gps.isServiceRunning(journal.getId()));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.15);
        fix.setLongitude(-8.61);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<TrackSegment> segments = dbh.getSegments(journal);
        assertEquals(1, segments.size());
        ArrayList<TrackPoint> points = dbh.getPoints(segments.get(0));
        assertEquals(1, points.size());
        assertEquals(41.15, points.get(0).getLatitude(), 1e-9);
        assertEquals(fix.getLatitude(), LocationPollerService.savedLoc.getLatitude(), 1e-9);

        gps.stopService(app, service);
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(gps.isServiceRunning());
        DatabaseHelper.releaseHelper(dbh);
    }
}
