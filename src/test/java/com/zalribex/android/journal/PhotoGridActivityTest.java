/*
 * Exercises the photo grid screen when it is opened from a place's form, from the journal list,
 * and rebuilt while the camera is in front. Helpers tap grid cells, choose a photo source from the
 * camera menu's dialog, poll the main looper while worker-thread tasks finish, and add album
 * images with mini thumbnails through the in-memory media provider. The main test grows one
 * place's grid from one photo to five: it edits an existing photo, then adds one from the camera,
 * two from the albums and the journal's isolated photo. The other tests check orientation lookup,
 * a camera result arriving after the grid is recreated, and picking a journal's main photo.
 */
package com.zalribex.android.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.zalribex.android.Constants;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.journal.activities.GalleryActivity;
import com.zalribex.android.journal.activities.JournalActivity;
import com.zalribex.android.journal.activities.JournalsActivity;
import com.zalribex.android.journal.activities.PhotoEditionActivity;
import com.zalribex.android.journal.activities.PhotoGridActivity;
import com.zalribex.android.journal.activities.PoiEditionActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridActivityTest extends JournalTestBase {

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.gridViewPhotos);
    }

    private static void pick(Activity a, int position) {
        GridView gv = grid(a);
        // getChildAt counts only visible children, so the first visible position is subtracted.
        // For example, position 3 with position 2 first on screen is child 1. The position is also
        // passed as the item id.
        gv.performItemClick(gv.getChildAt(position - gv.getFirstVisiblePosition()), position, position);
        idle();
    }

    /** Camera menu, then the source at index (camera, albums, isolated photos). */
    private static void source(Activity grid, int index) {
        menu(grid, R.id.action_bar_camera);
        // The dialog's items are, in order, camera, albums and isolated photos.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Worker-thread tasks: waits (bounded) for their result on the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds. Each round drains the main looper so
        // results posted by worker threads get delivered.
        for (int k = 0; k < 100 && !done.getAsBoolean(); k++) {
            Thread.sleep(50);
            idle();
        }
        // The test fails if the condition still does not hold once the rounds run out.
        assertTrue(done.getAsBoolean());
    }

    /** An image of the device's albums, with its mini thumbnail. */
    private void albumImage(Journal j) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, jpeg(j));
        // DATE_ADDED is in seconds, so T0 is divided by 1000.
        v.put(MediaStore.Images.Media.DATE_ADDED, T0 / 1000);
        Uri u = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        v = new ContentValues();
        v.put(MediaStore.Images.Thumbnails.DATA, jpeg(j));
        // The thumbnail row points at its image by the id taken from the URI that insert returned.
        v.put(MediaStore.Images.Thumbnails.IMAGE_ID, Long.parseLong(u.getLastPathSegment()));
        v.put(MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.MINI_KIND);
        app.getContentResolver().insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void aPlacesGridEditsAndAddsFromCameraAlbumsAndIsolatedPhotos() throws Exception {
        Journal j = journal("Rome");
        Poi forum = poi(j, "Forum", T0, 41.89, 12.48);
        photo(j, forum, T0 + 1000);
        Photo lone = photo(j, null, T0 + 2000);
        JournalActivity timeline = start(JournalActivity.class, new Intent().putExtra(Constants.BUNDLE_JOURNAL, j));
        row((ListView) timeline.findViewById(R.id.listViewPois), 3).performClick(); // under the isolated photos
        PoiEditionActivity form = follow(timeline, PoiEditionActivity.class);
        tap(form.findViewById(R.id.itemPictures));
        PhotoGridActivity grid = follow(form, PhotoGridActivity.class);
        // Only the forum's photo is shown; the isolated photo belongs to no place.
        assertEquals(1, grid(grid).getCount());

        pick(grid, 0);
        PhotoEditionActivity edition = follow(grid, PhotoEditionActivity.class);
        // Opened from an existing photo, the edition screen is told it is editing rather than
        // adding.
        assertTrue(edition.getIntent().getBooleanExtra(Constants.BUNDLE_EDITION, false));
        menu(edition, R.id.action_bar_save);
        // Saving finishes the edition screen; its result goes back to the grid.
        handBack(grid, edition);

        // Source 0 is the camera, which starts an intent carrying the output file.
        source(grid, 0);
        Intent camera = shadowOf(grid).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(grid).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        edition = follow(grid, PhotoEditionActivity.class);
        menu(edition, R.id.action_bar_save);
        handBack(grid, edition);
        // The photo taken with the camera joins the existing one.
        assertEquals(2, grid(grid).getCount());

        albumImage(j);
        albumImage(j);
        source(grid, 1);
        GalleryActivity gallery = follow(grid, GalleryActivity.class);
        // The gallery fills its grid from a worker task, so the test waits until an adapter is
        // set.
        await(() -> grid(gallery).getAdapter() != null);
        // Each image's thumbnail lookup is closed once read.
        assertFalse(media.thumbnailCursors.isEmpty());
        for (android.database.Cursor c : media.thumbnailCursors)
            assertTrue(c.isClosed());
        // Tapping both cells selects the two album images.
        pick(gallery, 0);
        pick(gallery, 1);
        // The fragment's action mode sits in a private field named "mode", read by reflection to
        // reach its add action.
        Field f = gallery.getPrincipalFragment().getClass().getDeclaredField("mode");
        f.setAccessible(true);
        ((ActionMode) f.get(gallery.getPrincipalFragment())).getMenu().performIdentifierAction(R.id.action_bar_add, 0);
        idle();
        // Adding the selection finishes the gallery, so its result can be handed back.
        assertTrue(gallery.isFinishing());
        handBack(grid, gallery);
        // The import also finishes on a worker thread: 2 earlier photos + 2 imported = 4.
        await(() -> grid(grid).getCount() == 4);
        // Imported photos carry an empty caption, which the viewer edits.
        for (com.zalribex.android.journal.model.Photo imported : dbh.getPhotos(forum))
            assertNotNull(imported.getCaption());
        // The albums' date was stored as T0 / 1000 seconds. Times 1000 that gives back T0 exactly,
        // since T0 is a whole number of seconds.
        assertEquals(2, dbh.getPhotos(forum).stream().filter(p -> p.getTimestamp() == T0).count()); // the albums' date

        // Source 2 opens another grid listing the journal's isolated photos.
        source(grid, 2);
        PhotoGridActivity isolated = follow(grid, PhotoGridActivity.class);
        // The isolated photo made at the start is the only one there.
        pick(isolated, 0);
        handBack(grid, isolated);
        assertEquals(5, grid(grid).getCount());
        // Picking the isolated photo moved it under the forum rather than copying it.
        assertEquals(forum.getId(), dbh.getPhoto(lone.getId()).getPoiId());
    }

    @Test
    public void aPhotosOrientationFallsBackToItsMediaRowThenToUpright() throws Exception {
        // A photo whose file is gone has no EXIF to read.
        String path = PhotoUtils.getPhotoDir(journal("Nice").getId()) + "gone.jpg";
        // With no file and no media row, the orientation is 0.
        assertEquals(0, PhotoUtils.getOrientation(path));
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, path);
        v.put(MediaStore.Images.Media.ORIENTATION, 90);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        // Once a media row with that path exists, its orientation column supplies the value: 90.
        assertEquals(90, PhotoUtils.getOrientation(path));
    }

    @Test
    public void aPhotoTakenWhileTheGridIsRebuiltKeepsItsFile() throws Exception {
        Journal j = journal("Rome");
        Poi forum = poi(j, "Forum", T0, 41.89, 12.48);
        // Built directly instead of through start, so the test drives recreate and destroy on this
        // controller itself.
        ActivityController<PhotoGridActivity> screen = Robolectric.buildActivity(PhotoGridActivity.class,
            new Intent().putExtra(Constants.BUNDLE_JOURNAL, j).putExtra(Constants.BUNDLE_POI, forum)).setup();
        source(screen.get(), 0);
        Intent camera = shadowOf(screen.get()).getNextStartedActivity();
        String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        screen.recreate(); // e.g. the device turned while the camera was in front
        // The camera's result reaches the new instance, which still knows the file the old
        // instance asked for.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        PhotoEditionActivity edition = follow(screen.get(), PhotoEditionActivity.class);
        menu(edition, R.id.action_bar_save);
        // The grid is destroyed before checking, so the stored path must not depend on the screen
        // staying alive.
        screen.pause().stop().destroy();
        assertEquals(path, dbh.getPhotos(forum).get(0).getPath());
    }

    @Test
    public void theJournalsMainPhotoIsPickedFromItsGrid() throws Exception {
        Journal j = journal("Lyon");
        photo(j, null, T0 + 1000);
        Photo second = photo(j, null, T0 + 2000);
        JournalsActivity list = start(JournalsActivity.class, new Intent());
        // Tapping a journal's photo in the list opens a grid to choose its main photo.
        row((ListView) list.findViewById(R.id.listViewTrips), 0).findViewById(R.id.imageViewPhoto).performClick();
        PhotoGridActivity grid = follow(list, PhotoGridActivity.class);
        // Index 1 is the second photo, taken later.
        pick(grid, 1);
        // A single pick is enough: the grid finishes at once.
        assertTrue(grid.isFinishing());
        // queryForId reads the journal row again, so the stored main photo is compared.
        assertEquals(second.getId(), dbh.getDaoJournal().queryForId(j.getId()).getMainPhoto());
    }
}
