/*
 * Checks the day-notes screen reached from a journal's timeline. Notes typed for two days, moving
 * between them with the next and previous buttons, are saved together. A day whose title and text
 * are emptied is removed on a later save.
 */
package com.zalribex.android.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.journal.activities.DayDescriptionActivity;
import com.zalribex.android.journal.activities.JournalActivity;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DayDescriptionActivityTest extends JournalTestBase {

    private static void write(DayDescriptionActivity a, String title, String comment) {
        ((EditText) a.findViewById(R.id.editTextTitle)).setText(title);
        ((EditText) a.findViewById(R.id.editTextDescription)).setText(comment);
    }

    /**
     * Clicks the given timeline row and follows the day-notes screen it starts.
     */
    private DayDescriptionActivity openDayFromTimeline(Journal j, int row) {
        JournalActivity timeline = start(JournalActivity.class, new Intent().putExtra(Constants.BUNDLE_JOURNAL, j));
        row((ListView) timeline.findViewById(R.id.listViewPois), row).performClick();
        return follow(timeline, DayDescriptionActivity.class);
    }

    @Test
    public void notesOfTwoDaysAreSavedAndAnEmptiedDayIsRemoved() {
        Journal j = journal("Oslo");
        poi(j, "Harbour", T0, 59.9, 10.7);

        // Row 1 is the single day's row, under its header.
        DayDescriptionActivity notes = openDayFromTimeline(j, 1);
        write(notes, "Arrival", "Rain all day");
        notes.findViewById(R.id.imageViewNextDay).performClick();
        // The next day starts blank.
        assertEquals("", ((EditText) notes.findViewById(R.id.editTextTitle)).getText().toString());
        write(notes, "Fjord", "");
        notes.findViewById(R.id.imageViewPreviousDay).performClick();
        // Going back shows the first day's unsaved text again, so edits survive switching days.
        assertEquals("Rain all day", ((EditText) notes.findViewById(R.id.editTextDescription)).getText().toString());
        menu(notes, R.id.action_bar_save);
        assertTrue(notes.isFinishing());
        List<DayDescription> saved = dbh.getDayDescriptions(j);
        // One save stores both days.
        assertEquals(2, saved.size());

        notes = openDayFromTimeline(j, 3); // the older day, under the newer one
        assertEquals("Arrival", ((EditText) notes.findViewById(R.id.editTextTitle)).getText().toString());
        // A blank title and a text of one space count as empty, so this save deletes the day.
        write(notes, "", " ");
        menu(notes, R.id.action_bar_save);
        saved = dbh.getDayDescriptions(j);
        assertEquals(1, saved.size());
        assertEquals("Fjord", saved.get(0).getTitle());
        // The day left is the later one, its timestamp within half a day of T0 plus one day.
        assertEquals(T0 + DAY, saved.get(0).getTimestamp(), DAY / 2);
    }
}
