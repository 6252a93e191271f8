/*
 * Robolectric tests that drive the journal's sync screen against the server set up by
 * ServerTestBase, then check what the server's trip and the local database hold. Before each test
 * a journal is stored. openSync opens the sync activity on whatever the journal field holds at
 * that moment. send() presses Send, declines every share-connection dialog that appears, and waits
 * until UploadManager has no task running. The first test reassigns the journal field to the
 * stored copy so that its second send carries the journal's server id. The other tests cover the
 * Twitter question, chosen circles, notification choices, and the refusal to send without an
 * account or a network.
 */
package com.zalribex.android.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalribex.android.Constants;
import com.zalribex.android.FileUtils;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.api.ServerTestBase;
import com.zalribex.android.api.UploadManager;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.activities.JournalActivity;
import com.zalribex.android.journal.activities.SynchronizationActivity;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.JournalNotification;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.SyncStatus;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;
import com.zalribex.android.journal.model.timeline.TimelineDaySection;
import com.zalribex.android.location.LocationPollerService;
import com.zalribex.android.view.ItemClick;
import com.zalribex.server.ZalribexServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SynchronizationFragmentTest extends ServerTestBase {

    /**
     * Base time for every record the tests build; the server keys day notes on String.valueOf of
     * this value, as the first test's day check shows.
     */
    private static final long T0 = 1700049600000L; // 2023-11-15 12:00 UTC

    /**
     * Shared by setup and every test; journal is replaced in the first test by its reloaded copy.
     */
    private DatabaseHelper dbh;
    private Journal journal;

    @Before
    public void journal() {
        // Runs before each test, so each test starts with exactly one stored journal, whose
        // getId() every later insert reads.
        dbh = DatabaseHelper.getDBHelper(activity);
        journal = new Journal();
        journal.setTitle("Lisbon");
        journal.setTimestamp(T0);
        dbh.insertOrUpdateJournal(journal);
    }

    private SynchronizationActivity openSync() {
        // The extra is read when the screen opens, so changes made to the journal field afterwards
        // do not reach a screen that is already open.
        Intent i = new Intent(activity, SynchronizationActivity.class).putExtra(Constants.BUNDLE_JOURNAL, journal);
        return open(SynchronizationActivity.class, i);
    }

    private void send() throws Exception {
        // Assumes the user is logged in only as far as the tests need; without an account or a
        // network, the tests expect no upload.
        openSync().findViewById(R.id.buttonSendToZalriBex).performClick();
        // A new journal is shared on Facebook and Twitter: both ask to connect first; not now.
        for (AlertDialog asked = null; ShadowAlertDialog.getLatestAlertDialog() != asked; ) {
            asked = ShadowAlertDialog.getLatestAlertDialog();
            // On a second send the latest dialog can be one already dismissed earlier, so it is
            // clicked only while showing.
            if (asked != null && asked.isShowing())
                asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Idling runs the click's follow-up, which may show the next dialog before the loop
            // checks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> !UploadManager.isTaskRunning());
    }

    /**
     * The sync icon of the timeline's first place row, or 0 while the timeline shows none.
     */
    private static int syncIcon(ListView rows) {
        // The adapter is checked on every pass because waitFor polls this before the timeline has
        // loaded its rows.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof TimelineDaySection) {
                // getView with a null convertView builds a fresh row, so the icon reflects the
                // data as it is now rather than a recycled view.
                ImageView icon = (ImageView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.imageViewSynchronisation);
                // Gives the resource id the drawable was made from, which callers compare with
                // R.drawable constants.
                return shadowOf(icon.getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    @Test
    public void aJournalIsSentThenOnlyItsChangesAre() throws Exception {
        logIn("hal@example.org", "secret7", "hal");
        Poi place = new Poi();
        place.setJournalId(journal.getId());
        place.setTitle("Castle");
        place.setCategory(Poi.Category.SEE);
        place.setStartDate(T0);
        dbh.insertOrUpdatePoi(place, false);
        // A real 40×30 JPEG is written so that the upload has photo bytes to send.
        String path = PhotoUtils.getPhotoDir(journal.getId()) + "castle.jpg";
        FileOutputStream out = new FileOutputStream(FileUtils.createNewFile(path));
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        Photo photo = new Photo();
        photo.setJournalId(journal.getId());
        photo.setPoiId(place.getId());
        photo.setPath(path);
        // One minute after T0, linked to the place through setPoiId.
        photo.setTimestamp(T0 + 60000);
        dbh.insertOrUpdatePhoto(photo, false);
        DayDescription note = new DayDescription();
        note.setJournalId(journal.getId());
        note.setTimestamp(T0);
        note.setTitle("Arrival");
        dbh.insertOrUpdateDayDescription(note, false);
        TrackSegment segment = new TrackSegment();
        segment.setJournalId(journal.getId());
        segment.setStartDate(T0 + 60000);
        dbh.insertOrUpdateTrackSegment(segment);
        TrackPoint point = new TrackPoint();
        point.setSegmentId(segment.getId());
        point.setTimestamp(T0 + 120000);
        // Checked later in the GPX as lat="38.710000", six decimals.
        point.setLatitude(38.71);
        dbh.insertOrUpdateTrackPoint(point);

        // JournalActivity binds to LocationPollerService; this makes that bind receive the binder
        // of a service actually created here.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(activity, LocationPollerService.class),
            Robolectric.buildService(LocationPollerService.class).create().get().onBind(null));
        Intent open = new Intent(activity, JournalActivity.class).putExtra(Constants.BUNDLE_JOURNAL, journal);
        JournalActivity timeline = open(JournalActivity.class, open);
        final ListView rows = (ListView) timeline.findViewById(R.id.listViewPois);
        // Before any upload, the first place row shows pending.
        waitFor(() -> syncIcon(rows) == R.drawable.poi_status_pending);
        // "Resize images before sending" off: the sync screen starts with originals ticked.
        activity.getSharedPreferences("zalribex", Context.MODE_PRIVATE).edit().putBoolean("resize_images", false).commit();
        send();
        // The timeline stays open during the send and must switch the same row to done.
        waitFor(() -> syncIcon(rows) == R.drawable.poi_status_done);
        assertEquals(View.GONE, timeline.findViewById(R.id.progressBarUpload).getVisibility());

        // Reloaded because the upload stored server ids (getApiId) on the journal, place and
        // photo.
        Journal sent = dbh.getJournal(journal.getId());
        ZalribexServer.Trip trip = server.getTrip(sent.getApiId());
        Poi storedPlace = dbh.getPois(sent).get(0);
        Photo storedPhoto = dbh.getPhotos(storedPlace).get(0);
        assertEquals(SyncStatus.SYNCHRONIZED, storedPlace.getSyncStatus());
        assertEquals(SyncStatus.SYNCHRONIZED, storedPhoto.getSyncStatus());
        assertEquals("Castle", trip.pois.get(storedPlace.getApiId()).get("poiTitle"));
        assertEquals(storedPlace.getApiId(), trip.photos.get(storedPhoto.getApiId()).poiId);
        // Original is true because resizing was turned off before send.
        assertTrue(trip.photos.get(storedPhoto.getApiId()).original);
        assertEquals("Arrival", trip.days.get(String.valueOf(T0)).get("dayTitle"));
        assertTrue(trip.gpx.contains("lat=\"38.710000\""));
        assertEquals(activity.getString(R.string.trip_uploadDone_Message), ShadowToast.getTextOfLatestToast());

        // Deleted on the phone, then gone from the server; the photo is not sent again.
        dbh.removeDayDescription(dbh.getDayDescriptions(sent).get(0), false);
        // The place's photos are loaded onto it before it is passed to removePoi.
        storedPlace.setPhotos(dbh.getPhotos(storedPlace));
        dbh.removePoi(storedPlace, false, null);
        // The next openSync must carry the journal with its server id so that the same trip is
        // updated.
        journal = sent;
        send();
        // trip is the object fetched before the second send, so these checks rely on the server
        // updating it in place. One photo means it was neither re-sent nor duplicated.
        assertTrue(trip.pois.isEmpty());
        assertTrue(trip.days.isEmpty());
        assertEquals(1, trip.photos.size());
    }

    @Test
    public void twitterConnectedFromTheQuestionBeforeTheUploadIsShared() throws Exception {
        logIn("kim@example.org", "secret7", "kim");
        journal.setShareFacebook(false); // no Facebook question: Send goes on to Twitter's
        dbh.insertOrUpdateJournal(journal);
        SynchronizationActivity sync = openSync();
        sync.findViewById(R.id.buttonSendToZalriBex).performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.upload_twitterConfirmation_Title), shadowOf(asked).getTitle());
        // Accepting leads to the Twitter sign-in instead of declining as send() does.
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        signInToTwitter(sync);
        // Also waits for the server id, since !isTaskRunning alone can already be true before the
        // upload has started.
        waitFor(() -> dbh.getJournal(journal.getId()).getApiId() != null && !UploadManager.isTaskRunning());
        assertEquals("1", server.getTrip(dbh.getJournal(journal.getId()).getApiId()).fields.get("shareTwitter"));
        assertTrue(com.zalribex.android.api.ApiSession.twitterExists(sync));
    }

    @Test
    public void theChosenCirclesAreShownAndSentWithTheNextUpload() throws Exception {
        logIn("ann@example.org", "secret7", "ann");
        // Both circles, known to the server as 7 and 8, are notified of a new journal; 8 is turned off.
        List<JournalNotification> notified = dbh.getJournalNotifications(journal.getId());
        for (int i = 0; i < 2; i++) {
            // Circle ids 7 and 8.
            notified.get(i).getContactGroup().setCircleId(7 + i);
            dbh.insertOrUpdateContactGroup(notified.get(i).getContactGroup());
        }
        notified.get(1).setNotificationEnabled(false);
        dbh.insertOrUpdateJournalNotification(notified.get(1));
        SynchronizationActivity sync = openSync();
        ItemClick permissions = (ItemClick) sync.findViewById(R.id.itemPermissions);
        // The label's form before any change.
        assertEquals("(0) My circles", permissions.getText());

        permissions.getView().performClick();
        Activity summary = next(sync);
        assertTrue(summary instanceof com.zalribex.android.journal.activities.PermissionsActivity);
        summary.findViewById(R.id.relativeLayoutRestricted).performClick();
        Activity privacy = next(summary);
        assertTrue(privacy instanceof com.zalribex.android.activities.ContentPrivacyActivity);
        ListView circles = (ListView) privacy.findViewById(R.id.listViewCircles);
        // Clicks the second row of the circles list; the label then names Family, and only circle
        // 7, whose notification stayed on, is sent as shareCircles.
        shadowOf(circles).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        String family = activity.getString(R.string.contactGroup_defaults_Family);
        assertEquals("(0) " + family, permissions.getText());
        send();
        ZalribexServer.Trip trip = server.getTrip(dbh.getJournal(journal.getId()).getApiId());
        assertEquals(1, trip.permissions.size());
        assertEquals("restricted", trip.permissions.get(0).privacy);
        assertFalse("all circles".equals(trip.permissions.get(0).type));
        assertEquals("7", trip.fields.get("shareCircles"));
    }

    @Test
    public void theNotificationsChosenAreSavedAndShown() throws Exception {
        SynchronizationActivity sync = openSync();
        ItemClick notifications = (ItemClick) sync.findViewById(R.id.itemNotifications);
        // The label is read after the screen opens, and again after the toggles, to see it follow
        // the saved choices.
        notifications.getView().performClick();
        Activity screen = next(sync);
        assertTrue(screen instanceof com.zalribex.android.journal.activities.NotificationsActivity);
        assertEquals(activity.getString(R.string.common_Yes), notifications.getText());
        ((com.zalribex.android.view.ItemCheck) screen.findViewById(R.id.itemFacebook)).getView().performClick();
        LinearLayout groups = (LinearLayout) screen.findViewById(R.id.linearLayoutCircles);
        // Turns off every circle, leaving only Twitter on, which the label then shows.
        for (int i = 0; i < groups.getChildCount(); i++) {
            ((com.zalribex.android.view.ItemCheck) groups.getChildAt(i)).getView().performClick();
        }
        // Lets the toggles' saves run before the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dbh.getJournal(journal.getId()).getShareFacebook());
        assertFalse(dbh.getJournalNotifications(journal.getId()).get(0).getNotificationEnabled());
        assertEquals("Twitter", notifications.getText());
    }

    @Test
    public void sendingOfflineOrWithoutAnAccountIsRefused() throws Exception {
        // No logIn first: nothing reaches the server and no account is made.
        send();
        assertNull(dbh.getJournal(journal.getId()).getApiId());
        assertTrue(server.getAccounts().isEmpty());

        logIn("bob@example.org", "secret7", "bob");
        // A null active network makes the app see no connection; the toast and the missing server
        // id show the send was refused.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send();
        assertEquals(activity.getString(R.string.common_NoConnection), ShadowToast.getTextOfLatestToast());
        assertNull(dbh.getJournal(journal.getId()).getApiId());
    }
}
