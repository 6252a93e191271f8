/*
 * Checks that a photo taken from a journal's timeline is saved where the edition screen sends it.
 * takePhoto plays the camera: it writes a JPEG to the file the timeline asked for, reports OK, and
 * follows the edition screen the timeline then starts. The test first saves with no destination
 * and expects a warning. It then files one photo under a place with a caption and the private
 * setting, checking its media row's date, and files a second one among the journal's isolated
 * photos.
 */
package com.zalribex.android.journal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.journal.activities.JournalActivity;
import com.zalribex.android.journal.activities.PhotoEditionActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.Privacy;
import com.zalribex.android.view.ItemEditTextDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditionActivityTest extends JournalTestBase {

    /** Take a photo from the timeline: the camera writes its file and hands back OK. */
    private PhotoEditionActivity takePhoto(JournalActivity timeline) throws Exception {
        timeline.findViewById(R.id.linearLayoutTakeAPhoto).performClick();
        Intent camera = shadowOf(timeline).getNextStartedActivity();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The timeline names the output file through EXTRA_OUTPUT. The test writes a real JPEG
        // there, as the camera app would.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // No result data is passed; the file written above is the photo itself.
        shadowOf(timeline).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return follow(timeline, PhotoEditionActivity.class);
    }

    @Test
    public void aTakenPhotoGoesToAPlaceOrTheIsolatedPhotosAndNeedsADestination() throws Exception {
        Journal j = journal("Bern");
        Poi museum = poi(j, "Museum", T0, 46.94, 7.44);
        JournalActivity timeline = start(JournalActivity.class, new Intent().putExtra(Constants.BUNDLE_JOURNAL, j));

        PhotoEditionActivity edition = takePhoto(timeline);
        menu(edition, R.id.action_bar_save);
        // Saving before any destination is chosen shows the "no destination" warning instead of
        // saving.
        assertEquals(edition.getString(R.string.trip_destinationPicker_NoDestinationSelected), dialogMessage());
        ListView destinations = (ListView) edition.findViewById(R.id.listViewDestinations);
        row(destinations, 2).performClick(); // under the "new place" header and the isolated photos
        ((ItemEditTextDialog) edition.findViewById(R.id.itemComment)).setText("Bears");
        // Choosing the private radio button sets the photo's privacy to PRIVATE.
        edition.findViewById(R.id.radioPrivate).performClick();
        menu(edition, R.id.action_bar_save);
        // The museum's only photo is the one just saved.
        Photo p = dbh.getPhotos(museum).get(0);
        assertEquals("Bears", p.getCaption());
        assertEquals(Privacy.PRIVATE, p.getPrivacy());
        assertEquals(j.getId(), p.getJournalId());
        try (Cursor c = media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[] {p.getPath()}, null)) {
            c.moveToFirst();
            // Integer division drops the milliseconds: a timestamp of 5,500 ms is stored as 5.
            assertEquals(p.getTimestamp() / 1000, c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))); // in seconds
        }

        edition = takePhoto(timeline);
        // Row 1 is the isolated photos, below the "new place" header.
        row((ListView) edition.findViewById(R.id.listViewDestinations), 1).performClick();
        menu(edition, R.id.action_bar_save);
        // The second photo is now the journal's one isolated photo.
        assertEquals(1, dbh.getIsolatedPhotos(j).size());
    }
}
