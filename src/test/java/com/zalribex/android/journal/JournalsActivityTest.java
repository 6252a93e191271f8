/*
 * Checks the journal list screen end to end. One journal with a place and two photos on different
 * days is shown with its title, description, type name, counts of days, places and photos, and a
 * thumbnail. The add action and a tap on the row then launch the edition screen and the journal's
 * own screen.
 */
package com.zalribex.android.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.activities.HomeActivity;
import com.zalribex.android.journal.activities.JournalActivity;
import com.zalribex.android.journal.activities.JournalEditionActivity;
import com.zalribex.android.journal.activities.JournalsActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JournalsActivityTest extends JournalTestBase {

    @Test
    public void listShowsEachJournalWithPhotoAndCountsAndOpensItsScreens() throws Exception {
        Journal j = journal("Porto");
        // The type is changed after the first save and saved again. The list shows its name from
        // trip_types at index 1 for value 2.
        j.setType(Journal.Type.fromValue(2));
        j.setDescription("Rivers");
        dbh.insertOrUpdateJournal(j);
        Poi p = poi(j, "Bridge", T0, 41.14, -8.61);
        Photo ph = photo(j, p, T0 + 60000);
        // A second photo one day after the first makes the journal span two days.
        photo(j, p, T0 + DAY);

        JournalsActivity a = start(JournalsActivity.class, new Intent());
        ListView lv = (ListView) a.findViewById(R.id.listViewTrips);
        assertEquals(1, lv.getAdapter().getCount());
        android.view.View row = row(lv, 0);
        assertEquals("Porto", text(row, R.id.textViewJournalTitle));
        assertEquals("Rivers", text(row, R.id.textViewJournalDescription));
        assertEquals(a.getResources().getStringArray(R.array.trip_types)[1], text(row, R.id.textViewJournalType));
        // Photos at T0 + 1 minute and T0 + DAY fall on different days, so the day count reads "2
        // ".
        assertTrue(text(row, R.id.textViewJournalDays).startsWith("2 "));
        assertTrue(text(row, R.id.textViewJournalPois).startsWith("1 "));
        assertTrue(text(row, R.id.textViewJournalPhotos).startsWith("2 "));
        assertTrue(((ImageView) row.findViewById(R.id.imageViewPhoto)).getDrawable() instanceof BitmapDrawable);
        // Once the list has loaded, the journal's stored main photo is the first photo added.
        assertEquals(ph.getId(), dbh.getJournal(j.getId()).getMainPhoto());

        assertTrue(menu(a, R.id.action_bar_add));
        // The add action starts the edition screen with no journal chosen yet.
        assertEquals(JournalEditionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The clicked view is a freshly built row; only the position matters to the list's
        // listener.
        lv.performItemClick(row, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(JournalActivity.class.getName(), open.getComponent().getClassName());
        // The journal travels as a serializable extra, so its id is compared rather than the
        // object.
        assertEquals(j.getId(), ((Journal) open.getSerializableExtra(Constants.BUNDLE_JOURNAL)).getId());
    }
}
