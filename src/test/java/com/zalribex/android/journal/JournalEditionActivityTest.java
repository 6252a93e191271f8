/*
 * Checks the journal form under Robolectric. A save without a title is refused with a dialog, and
 * a titled save stores the journal. The timeline's edit item reopens the form to rename or delete
 * it. Deleting asks first, cancel keeps the journal, and the form's result makes the timeline
 * close.
 */
package com.zalribex.android.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.activities.WebViewActivity;
import com.zalribex.android.journal.activities.JournalActivity;
import com.zalribex.android.journal.activities.JournalEditionActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.view.ItemEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JournalEditionActivityTest extends JournalTestBase {

    @Test
    public void createRefusesNoTitleThenEditAndDeleteFromTheTimeline() {
        JournalEditionActivity form = start(JournalEditionActivity.class, new Intent());
        menu(form, R.id.action_bar_save);
        // The save is refused: the dialog names the missing title and nothing is stored.
        assertEquals(form.getString(R.string.trip_edition_validationError_NameMissingMessage), dialogMessage());
        assertTrue(dbh.getJournals().isEmpty());

        ((ItemEditText) form.findViewById(R.id.itemTitle)).setText("Crete");
        menu(form, R.id.action_bar_save);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // A successful create returns OK and then opens a web view screen.
        assertEquals(WebViewActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        Journal j = dbh.getJournals().get(0);
        assertEquals("Crete", j.getTitle());

        // The timeline's settings item opens the same form in edit mode.
        JournalActivity timeline = start(JournalActivity.class, new Intent().putExtra(Constants.BUNDLE_JOURNAL, j));
        assertTrue(menu(timeline, R.id.action_bar_edit));
        // The same edit intent is used again below to reopen the form for deletion.
        Intent edit = shadowOf(timeline).getNextStartedActivity();
        JournalEditionActivity editor = start(JournalEditionActivity.class, edit);
        ((ItemEditText) editor.findViewById(R.id.itemTitle)).getEditText().setText("Crete 2023");
        menu(editor, R.id.action_bar_save);
        assertEquals("Crete 2023", dbh.getJournal(j.getId()).getTitle());
        // After going back, the timeline's action bar shows the new title.
        back(timeline);
        assertEquals("Crete 2023", timeline.getSupportActionBar().getTitle());

        editor = start(JournalEditionActivity.class, edit);
        menu(editor, R.id.action_bar_delete);
        // The delete item only asks; the journal is still stored.
        assertEquals(1, dbh.getJournals().size());
        assertEquals(editor.getString(R.string.trip_deleteConfirmation_Message), dialogMessage());
        Button cancel = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(editor.getString(R.string.common_Cancel), cancel.getText().toString());
        cancel.performClick();
        idle();
        // Cancel dismisses the dialog and keeps the journal.
        assertNull(dialogMessage());
        assertEquals(1, dbh.getJournals().size());
        menu(editor, R.id.action_bar_delete);
        yes();
        assertTrue(dbh.getJournals().isEmpty());
        // The editor's result is handed to the timeline for the edit intent, and the timeline then
        // finishes.
        shadowOf(timeline).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        assertTrue(timeline.isFinishing());
    }
}
