/*
 * Syncs local contact groups with ZalribexServer through UpdateCirclesTask and checks both sides.
 * A group made in the local database is sent with its item and privacy, and the server's ids are
 * written back into the local rows. A group removed locally is deleted on the server at the next
 * sync. With the server stopped, the sync still completes and local groups stay. A DatabaseHelper
 * is taken before each test and released after it, and sync blocks until the task's completion
 * callback has run.
 */
package com.zalribex.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.api.tasks.UpdateCirclesTask;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.Contact;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.ContactGroupItem;
import com.zalribex.android.journal.model.Privacy;
import com.zalribex.server.ZalribexServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateCirclesTaskTest extends ServerTestBase {

    private DatabaseHelper dbh;

    @Before
    public void openDb() {
        dbh = DatabaseHelper.getDBHelper(activity);
    }

    @After
    public void closeDb() {
        DatabaseHelper.releaseHelper(dbh);
    }

    /** The groups with their items, as CirclesFragment hands them to the task. */
    private List<ContactGroup> shownGroups() {
        // Each group gets its items attached, since the task is given groups together with their
        // items.
        List<ContactGroup> cgs = dbh.getContactGroups();
        for (ContactGroup cg : cgs)
            cg.setContactGroupItems(dbh.getContactGroupItems(cg));
        return cgs;
    }

    private void sync() throws Exception {
        final boolean[] done = new boolean[1];
        // super.onCompleted runs first so the task's own result handling is done before the flag
        // is set.
        new UpdateCirclesTask(activity, shownGroups()) {
            @Override
            public void onCompleted(ApiResult result) {
                super.onCompleted(result);
                done[0] = true;
            }
        }.execute();
        // Up to 200 polls at 50 ms, about 10 s, idling the main looper each time so the callback
        // posted there can run.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("sync finished", done[0]);
    }

    @Test
    public void circlesAreMirroredBothWays() throws Exception {
        logIn("gus@example.org", "secret6", "gus");
        ContactGroup hikers = new ContactGroup("Hikers");
        hikers.setVisibility(Privacy.PRIVATE);
        dbh.insertOrUpdateContactGroup(hikers);
        Contact c = new Contact();
        c.setContactId("ann@example.org");
        c.setContactType(Contact.ContactType.email);
        ContactGroupItem cgi = new ContactGroupItem();
        cgi.setContact(c);
        cgi.setContactGroup(hikers);
        dbh.insertOrUpdateContactGroupItem(cgi);

        sync();
        ZalribexServer.Account held = server.getAccount("gus@example.org");
        int groups = held.circles.size();
        // groups also counts circles the account already had, so the new group is taken as the
        // server's last one.
        ZalribexServer.Circle onServer = held.circles.get(groups - 1);
        assertEquals("Hikers", onServer.name);
        assertEquals("private", onServer.privacy);
        assertEquals("ann@example.org", onServer.items.get(0).contactId);
        ContactGroup local = dbh.getContactGroup("Hikers");
        // The server's circle id and item id are written back into the local group and item.
        assertEquals(onServer.id, local.getCircleId());
        assertEquals(Privacy.PRIVATE, local.getVisibility());
        assertEquals(onServer.items.get(0).id, dbh.getContactGroupItems(local).get(0).getItemId());
        // A successful sync stores a last-update value in the "zalribex" preferences.
        assertNotNull(activity.getSharedPreferences("zalribex", Context.MODE_PRIVATE).getString("circles_last_update", null));

        // A group left out of the next sync is deleted on the server; the others keep their ids.
        dbh.removeContactGroup(dbh.getContactGroups().get(0));
        // The first local group is left out of this sync, so the server drops its copy.
        sync();
        assertEquals(groups - 1, held.circles.size());
        // The synced group moves down one place but keeps its server id.
        assertEquals(onServer.id, held.circles.get(groups - 2).id);
        assertEquals(groups - 1, dbh.getContactGroups().size());

        // With the server gone the sync ends without a reply and the local circles stay.
        server.stop();
        // The callback still runs without a reply, so this returns, and nothing local is removed.
        sync();
        assertEquals(groups - 1, dbh.getContactGroups().size());
    }
}
