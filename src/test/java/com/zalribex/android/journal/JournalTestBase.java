/*
 * Sets up and tears down the shared state the journal screen tests run against, and wraps the
 * Robolectric calls they repeat. Before each test it empties the journal tables through the shared
 * database helper, registers an in-memory media provider, resets the location recorder's static
 * fields and binds a fresh recorder instance. After each test it pauses, stops and destroys every
 * screen opened through start, newest first, then drains the main looper and releases the helper.
 * Screens are opened with start or follow, and follow remembers the launching intent so handBack
 * can give a screen's result to its caller.
 */
package com.zalribex.android.journal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalribex.android.PhotoUtils;
import com.zalribex.android.db.DatabaseHelper;
import com.j256.ormlite.table.TableUtils;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.location.LocationPollerService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/** What the journal screens' tests share: the database, starting screens, menus, dialogs, photos. */
public abstract class JournalTestBase {

    protected static final long T0 = 1700049600000L; // 2023-11-15 12:00 UTC
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The L on the last factor makes the
     * product a long.
     */
    protected static final long DAY = 24 * 3600 * 1000L;

    protected Application app;
    protected DatabaseHelper dbh;
    /** The recorder the timeline binds to. */
    protected LocationPollerService poller;
    /**
     * The provider registered under the "media" authority in openDatabase. Tests query it directly
     * or read its thumbnailCursors.
     */
    protected MediaRows media;

    @Before
    public void openDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // TimelineTask's work runs inline; its result is still posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The same helper instance the screens obtain, so rows written by the test are the rows
        // they read.
        dbh = DatabaseHelper.getDBHelper(app);
        // The helper may stay open from an earlier test of this run: start from empty journals.
        for (Class<?> c : new Class<?>[] {Journal.class, Poi.class, Photo.class, DayDescription.class,
                TrackSegment.class, TrackPoint.class}) {
            // Clears each table rather than recreating it, so the schema the helper built stays in
            // place.
            TableUtils.clearTable(dbh.getConnectionSource(), c);
        }
        // Registers MediaRows under the "media" authority, so the media store content URIs the
        // screens use reach its in-memory tables instead of the platform's provider.
        media = Robolectric.buildContentProvider(MediaRows.class).create("media").get();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // These fields are static and survive between tests in the same process. Resetting them
        // means no recording is running, no journal is being recorded and no saved location is
        // carried over.
        LocationPollerService.isRunning = false;
        LocationPollerService.journalId = -1;
        LocationPollerService.savedLoc = null;
        poller = Robolectric.buildService(LocationPollerService.class).create().get();
        // From now on, binding to the recorder's component hands back this instance's binder, so
        // any screen that binds the service talks to poller.
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, LocationPollerService.class), poller.onBind(null));
    }

    /** The screens a test opened, closed after it so that each gives its database helper back. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    @After
    public void closeDatabase() {
        // Newest first, so a screen started from another one is torn down before its caller.
        for (int k = opened.size() - 1; k >= 0; k--) {
            opened.get(k).pause().stop().destroy();
        }
        opened.clear();
        // Runs whatever the destroyed screens posted before the helper is released.
        idle();
        DatabaseHelper.releaseHelper(dbh);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves a journal with the given title, timestamp T0 and the type whose value is 1. Callers
     * then use its id for places and photos.
     */
    protected Journal journal(String title) {
        Journal j = new Journal();
        j.setTitle(title);
        j.setTimestamp(T0);
        j.setType(Journal.Type.fromValue(1));
        dbh.insertOrUpdateJournal(j);
        return j;
    }

    protected Poi poi(Journal j, String title, long start, double lat, double lon) {
        Poi p = new Poi();
        p.setJournalId(j.getId());
        p.setTitle(title);
        p.setStartDate(start);
        // A place always lasts one hour: 3,600,000 ms after its start.
        p.setEndDate(start + 3600000);
        p.setLatitude(lat);
        p.setLongitude(lon);
        p.setCategory(Poi.Category.fromValue(1));
        dbh.insertOrUpdatePoi(p, false);
        return p;
    }

    /** A small real JPEG in the journal's photo folder, so thumbnails can be made from it. */
    protected static String jpeg(Journal j) throws Exception {
        // A random UUID name makes every call produce a new file in the journal's photo folder.
        File f = new File(PhotoUtils.getPhotoDir(j.getId()) + UUID.randomUUID() + ".jpg");
        // Creates the photo folder if it is not there yet.
        f.getParentFile().mkdirs();
        // A 40 × 30 bitmap filled with blue, written as a JPEG at quality 80.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f.getAbsolutePath();
    }

    protected Photo photo(Journal j, Poi p, long ts) throws Exception {
        Photo ph = new Photo();
        ph.setJournalId(j.getId());
        // A null place stores -1 as the place id. The tests use this for photos not attached to
        // any place (isolated photos).
        ph.setPoiId(p == null ? -1 : p.getId());
        ph.setTimestamp(ts);
        ph.setPath(jpeg(j));
        dbh.insertOrUpdatePhoto(ph, false);
        return ph;
    }

    /** The device's location providers answer with this fix. */
    protected void fix(double lat, double lon) {
        // The permission is granted before the fix is delivered.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        // Delivers the fix through the shadow location manager, then drains the looper so
        // listeners on the main thread have it before the test goes on.
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    /**
     * The intent that launched each followed screen, kept until handBack takes it out again.
     */
    private static final java.util.Map<Activity, Intent> startedBy = new java.util.HashMap<>();

    /** Runs the screen that caller just started. */
    protected static <T extends Activity> T follow(Activity caller, Class<T> c) {
        // Takes and consumes the caller's latest started intent, so that screen is built with
        // exactly the extras the caller put in.
        Intent i = shadowOf(caller).getNextStartedActivity();
        T a = start(c, i);
        startedBy.put(a, i);
        return a;
    }

    /** Hands the result of a followed screen back to its caller. */
    protected static void handBack(Activity caller, Activity done) {
        // receiveResult matches the result to the caller's pending request by the original
        // launching intent, with the result code and data that the finished screen set.
        shadowOf(caller).receiveResult(startedBy.remove(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    protected static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup takes the screen through creation to resumed and visible. Keeping its controller
        // lets closeDatabase tear it down.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(c, i).setup();
        opened.add(controller);
        T a = controller.get();
        idle();
        return a;
    }

    /** The screen comes back to the front after another one covered it. */
    protected static void back(Activity a) {
        for (org.robolectric.android.controller.ActivityController<?> c : opened)
            if (c.get() == a) c.pause().resume();
        idle();
    }

    protected static boolean menu(Activity a, int id) {
        // clickMenuItem reports whether the screen handled the item. The looper is drained before
        // that answer is returned.
        boolean handled = shadowOf(a).clickMenuItem(id);
        idle();
        return handled;
    }

    protected static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or the latest one is no longer showing. Otherwise
        // it returns the text of its message view.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the latest dialog with its positive button. */
    protected static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A tap on an Item row lands on its inner row view. */
    protected static void tap(android.view.View item) {
        ((android.view.ViewGroup) item).getChildAt(0).performClick();
        idle();
    }

    protected static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static android.view.View row(ListView lv, int position) {
        // Builds a fresh view from the adapter with no view to recycle, so it reflects the
        // adapter's current data whether or not that row is on screen.
        return lv.getAdapter().getView(position, null, lv);
    }
}
