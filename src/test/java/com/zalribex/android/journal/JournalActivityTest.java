/*
 * Builds a small journal in the database and checks its timeline screen. It covers day order,
 * isolated photos, day titles and place sections, then the menu panel and the buttons that start
 * the photo, place, day-notes and synchronisation screens. A second test checks that day names
 * follow the time zone passed in.
 */
package com.zalribex.android.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.journal.activities.DayDescriptionActivity;
import com.zalribex.android.journal.activities.JournalActivity;
import com.zalribex.android.journal.activities.PoiEditionActivity;
import com.zalribex.android.journal.activities.SynchronizationActivity;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.timeline.TimelineDay;
import com.zalribex.android.journal.model.timeline.TimelineDaySection;
import com.zalribex.android.widgets.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JournalActivityTest extends JournalTestBase {

    @Test
    public void timelineShowsDaysNewestFirstAndThePanelOpensWhatItNames() throws Exception {
        Journal j = journal("Rome");
        // A photo one minute after T0, tied to the Forum place, gives the earlier day its place
        // section.
        photo(j, poi(j, "Forum", T0, 41.89, 12.48), T0 + 60000);
        DayDescription dd = new DayDescription();
        dd.setJournalId(j.getId());
        dd.setTimestamp(T0);
        dd.setTitle("Arrival");
        dbh.insertOrUpdateDayDescription(dd, false);
        // A photo with no place, a day later, gives the later day an isolated-photos row.
        photo(j, null, T0 + DAY);
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("token", "t").commit();

        JournalActivity a = start(JournalActivity.class, new Intent().putExtra(Constants.BUNDLE_JOURNAL, j));
        ListView lv = (ListView) a.findViewById(R.id.listViewPois);
        // Two days of three rows each. The later day has its header, day row and isolated photos;
        // the earlier day has its header, a day row titled Arrival, and the Forum.
        assertEquals(6, lv.getAdapter().getCount());
        // The later day first: its header, its day row, its isolated photos.
        assertTrue(lv.getAdapter().getItem(1) instanceof TimelineDay);
        // The isolated-photos section carries a place id of -1.
        assertEquals(-1, ((TimelineDaySection) lv.getAdapter().getItem(2)).getPoi().getId());
        assertEquals(a.getString(R.string.trip_IsolatedPhotos), text(row(lv, 2), R.id.textViewTitle));
        assertEquals("Arrival", text(row(lv, 4), R.id.textViewTitle));
        View forum = row(lv, 5);
        assertEquals("Forum", text(forum, R.id.textViewTitle));
        // The Forum row's photo pager is shown.
        assertEquals(View.VISIBLE, forum.findViewById(R.id.viewPager).getVisibility());

        Panel panel = (Panel) a.findViewById(R.id.panelMenu);
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key opens the panel once two seconds of main-looper time have run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(panel.isOpen());
        a.onBackPressed();
        assertFalse(panel.isOpen());
        // Back closes the open panel instead of finishing the screen.
        assertFalse(a.isFinishing());

        a.findViewById(R.id.linearLayoutTakeAPhoto).performClick();
        // Each button starts one screen, which is read in turn from the started activities.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.linearLayoutAddAPlace).performClick();
        assertEquals(PoiEditionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.linearLayoutDayNotes).performClick();
        assertEquals(DayDescriptionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.buttonSynchronization).performClick();
        assertEquals(SynchronizationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDayIsNamedInTheTimeZoneAsked() {
        // 23:00 UTC on Wednesday 15 November is Thursday 16 in Tokyo.
        assertEquals(TimeUtils.getStrDate(T0 + DAY, "UTC", app), TimeUtils.getStrDate(T0 + 11 * 3600000L, "Asia/Tokyo", app));
    }
}
