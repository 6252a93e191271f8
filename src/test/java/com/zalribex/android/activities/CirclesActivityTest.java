/*
 * Checks that a group created in CirclesActivity is stored, opened for editing and sent to the
 * server on refresh. It also checks that the group comes back into a database holding no groups.
 * rows turns the circles list into one string of name=count pairs, so that whole screen states can
 * be compared in one assertion.
 */
package com.zalribex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.api.ServerTestBase;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.view.ItemClick;
import com.zalribex.server.ZalribexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CirclesActivityTest extends ServerTestBase {

    /** The rows shown, as "name=count". */
    static String rows(CirclesActivity a) {
        // Each child is cast to ItemClick; a row of any other view type would throw
        // ClassCastException.
        LinearLayout ll = (LinearLayout) a.findViewById(R.id.linearLayoutCircles);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ll.getChildCount(); i++) {
            ItemClick row = (ItemClick) ll.getChildAt(i);
            // Each title and text are joined by '=' and followed by a space; trim removes the last
            // space, giving "Family=0 Friends=0 Hikers=0".
            sb.append(row.getItemTitle(null)).append('=').append(row.getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void aNewGroupIsSavedOpenedAndSyncedToAnotherDevice() throws Exception {
        logIn("gus@example.org", "secret6", "gus");
        final ZalribexServer.Account held = server.getAccount("gus@example.org");
        final CirclesActivity a = open(CirclesActivity.class, null);
        tap(a, R.id.itemNewGroup);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Hikers");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted, so the started activity and
        // the new row are in place for the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactGroupEditionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Hikers", open.getStringExtra(Constants.BUNDLE_CONTACT_GROUP));
        // Family and Friends are listed before the new group; Hikers comes last, with no contacts
        // yet.
        assertEquals("Family=0 Friends=0 Hikers=0", rows(a));

        select(a, R.id.action_bar_refresh);
        // Once the refresh reaches the server, the account holds three circles, and the new one is
        // the third.
        waitFor(() -> held.circles.size() == 3);
        assertEquals("Hikers", held.circles.get(2).name);

        // Another device of the same account: an empty database, never synced.
        DatabaseHelper dbh = DatabaseHelper.getDBHelper(a);
        // Deleting every stored group and removing circles_last_update makes this look like
        // another device of the same account that has never synced.
        for (ContactGroup cg : dbh.getContactGroups())
            dbh.removeContactGroup(cg);
        DatabaseHelper.releaseHelper(dbh);
        a.getSharedPreferences("zalribex", 0).edit().remove("circles_last_update").commit();
        final CirclesActivity other = open(CirclesActivity.class, null);
        // This screen can only fill its rows from the server, so the same string as before shows
        // that all three groups came back.
        waitFor(() -> "Family=0 Friends=0 Hikers=0".equals(rows(other)));
    }
}
