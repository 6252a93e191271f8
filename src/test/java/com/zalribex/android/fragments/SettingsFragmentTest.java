/*
 * Robolectric tests of the settings screen, with choose() as the shared way to pick an entry in a
 * single-choice dialog. The first test toggles three check items and changes two choice items,
 * then checks the values stored in the private "zalribex" shared preferences, two Utils readers
 * that depend on them, and that a second SettingsActivity shows the saved state. The second test
 * starts a journal recording through GPSManager and runs one poll by hand. It then changes the
 * record interval and checks that the alarm is rescheduled and that a second track segment exists.
 */
package com.zalribex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.activities.SettingsActivity;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.location.GPSManager;
import com.zalribex.android.location.LocationPoller;
import com.zalribex.android.location.LocationPollerService;
import com.zalribex.android.view.ItemCheck;
import com.zalribex.android.view.ItemSingleChoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Opens the item's dialog by clicking its view, then clicks the row at the zero-based index in
     * the latest dialog's list, passing that index as both position and id. The row must already
     * be laid out for getChildAt to return it.
     */
    private static void choose(ItemSingleChoiceDialog item, int index) {
        item.getView().performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(index), index, index);
    }

    @Test
    public void eachPreferenceIsSavedAndReadBack() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences prefs = a.getSharedPreferences("zalribex", Context.MODE_PRIVATE);
        ItemCheck warnings = (ItemCheck) a.findViewById(R.id.itemTurnOnWarnings);
        // Warnings start out on, so the single click below switches them off.
        assertTrue(warnings.isChecked());
        warnings.getView().performClick();
        ((ItemCheck) a.findViewById(R.id.itemResizeImages)).getView().performClick();
        ((ItemCheck) a.findViewById(R.id.itemUnitFeet)).getView().performClick();
        // Index 4 in the interval list is the entry the later asserts read back as 120 under
        // "rec_time_interval".
        choose((ItemSingleChoiceDialog) a.findViewById(R.id.itemRecordTimeInterval), 4);
        // Index 3 in the language list is read back as "es" and shown as "Español".
        choose((ItemSingleChoiceDialog) a.findViewById(R.id.itemGuidesLang), 3);

        assertFalse(prefs.getBoolean("warnings", true));
        assertFalse(prefs.getBoolean("resize_images", true));
        assertEquals("unit_feet", prefs.getString("unit", null));
        assertEquals(120, prefs.getInt("rec_time_interval", 0));
        assertEquals("es", Utils.getGuidesLang(a));
        // With the feet unit saved, 12 meters is about 39.37 feet (12 / 0.3048) and is shown as
        // "39 ft".
        assertEquals("39 ft", Utils.getDistanceInMeters(a, 12));

        // A second activity knows only what was stored, so these asserts show the values outlived
        // the first screen.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((ItemCheck) again.findViewById(R.id.itemTurnOnWarnings)).isChecked());
        assertTrue(((ItemCheck) again.findViewById(R.id.itemUnitFeet)).isChecked());
        // Feet and meters are separate check items, and choosing feet leaves meters unchecked.
        assertFalse(((ItemCheck) again.findViewById(R.id.itemUnitMeters)).isChecked());
        assertEquals(120, ((ItemSingleChoiceDialog) again.findViewById(R.id.itemRecordTimeInterval)).getValue());
        assertEquals("Español", ((ItemSingleChoiceDialog) again.findViewById(R.id.itemGuidesLang)).getText());
    }

    @Test
    public void aNewRecordIntervalRestartsARunningRecording() throws Exception {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DatabaseHelper dbh = DatabaseHelper.getDBHelper(a);
        Journal journal = new Journal();
        journal.setTitle("Porto");
        // The journal is stored first so that it has an id for isServiceRunning and for the
        // segment query below.
        dbh.insertOrUpdateJournal(journal);
        GPSManager.getInstance().startService(a, journal);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        // Fires the scheduled alarm by hand: the saved intent inside the alarm's PendingIntent
        // goes to a LocationPoller, and the service intent that the poller starts is then used to
        // build and start LocationPollerService.
        new LocationPoller().onReceive(a, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        LocationPollerService service = Robolectric.buildService(LocationPollerService.class,
            shadowOf(a.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        assertTrue(GPSManager.getInstance().isServiceRunning(journal.getId()));

        // Index 5 in the interval list, which the assert below expects as a repeat interval of
        // 300000 ms.
        choose((ItemSingleChoiceDialog) a.findViewById(R.id.itemRecordTimeInterval), 5);

        // 300000 ms is 5 × 60 × 1000, a five-minute repeat for the rescheduled alarm.
        assertEquals(300000, alarms.getNextScheduledAlarm().interval);
        // Points recorded from now on go to a new segment of the same journal.
        assertEquals(2, dbh.getDaoTrackSegment().queryForEq("journalId", journal.getId()).size());
        // Stops the recording service built above and releases the database helper this test
        // obtained.
        GPSManager.getInstance().stopService(a, service);
        DatabaseHelper.releaseHelper(dbh);
    }
}
