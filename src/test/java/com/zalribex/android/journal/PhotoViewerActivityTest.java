/*
 * Drives the photo viewer over a place's two photos. It moves to the next photo, sets its caption
 * and privacy from quick action popups, then deletes it after confirmation. quick opens a button's
 * popup and taps one of its rows by index. The viewer starts with the same extras a timeline photo
 * row sends, including the timeline's places.
 */
package com.zalribex.android.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.journal.activities.PhotoViewerActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.Privacy;
import com.zalribex.android.journal.model.timeline.Timeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest extends JournalTestBase {

    /** Taps item pos of the quick action popup that the button opens. */
    private void quick(PhotoViewerActivity v, int button, int pos) {
        v.findViewById(button).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(pos).performClick();
        idle();
    }

    @Test
    public void swipeCaptionPrivacyAndDelete() throws Exception {
        Journal j = journal("Oslo");
        Poi harbour = poi(j, "Harbour", T0, 59.9, 10.7);
        Photo first = photo(j, harbour, T0 + 1000);
        Photo second = photo(j, harbour, T0 + 2000);
        second.setCaption(""); // as the edition screen saves it
        dbh.insertOrUpdatePhoto(second, false);
        // What a timeline photo row puts (PhotoPagerAdapter.onImageClick).
        Intent i = new Intent().putExtra(Constants.BUNDLE_JOURNAL, j).putExtra(Constants.BUNDLE_POI, harbour)
            .putExtra(Constants.BUNDLE_PHOTO_POSITION, 0).putExtra(Constants.BUNDLE_PHOTO_ID, first.getId())
            .putExtra(Constants.BUNDLE_POIS, new Timeline(j).refreshDays(app).getPois(app));
        PhotoViewerActivity v = start(PhotoViewerActivity.class, i);
        // Position 0 of 2 is shown one-based: "1/2".
        assertEquals("1/2", text(v.getWindow().getDecorView(), R.id.textViewPosition));

        v.findViewById(R.id.buttonNextPhoto).performClick();
        idle();
        // After "next" the viewer shows the second photo, whose caption starts empty.
        assertEquals("2/2", text(v.getWindow().getDecorView(), R.id.textViewPosition));

        quick(v, R.id.buttonMore, 2); // caption
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editText)).setText(" Boats ");
        // Confirming the caption dialog saves the text typed into it.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        quick(v, R.id.buttonPrivacy, 0); // private
        // Index 1 is the second photo, the one on screen.
        Photo saved = dbh.getPhotos(harbour).get(1);
        // The surrounding spaces of " Boats " are trimmed before saving.
        assertEquals("Boats", saved.getCaption());
        assertEquals(Privacy.PRIVATE, saved.getPrivacy());
        assertEquals("Boats", ((TextView) v.findViewById(R.id.textViewCaption)).getText().toString());

        quick(v, R.id.buttonMore, 0); // delete, then confirm
        // Choosing delete only asks for confirmation; both photos are still stored.
        assertEquals(2, dbh.getPhotos(harbour).size());
        yes();
        assertEquals(1, dbh.getPhotos(harbour).size());
        assertEquals(first.getId(), dbh.getPhotos(harbour).get(0).getId());
        // With one photo left, the position label's total drops to 1.
        assertTrue(text(v.getWindow().getDecorView(), R.id.textViewPosition).endsWith("/1"));
    }
}
