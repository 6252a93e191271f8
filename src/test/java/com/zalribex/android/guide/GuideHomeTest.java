/*
 * Robolectric test of an installed guide's home screen. It waits for the category rows and a
 * reading entry, checks their counts and titles, and checks that a category click opens the places
 * list with that category id. It then deletes the guide through the menu and confirms that its
 * content, places and directory are gone while the guide entry stays. Last, it runs
 * GuideRemoveTask again on the emptied guide and checks that its wait dialog still closes.
 */
package com.zalribex.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.GuideUtils;
import com.zalribex.android.R;
import com.zalribex.android.guide.activities.GuideHomeActivity;
import com.zalribex.android.guide.activities.GuidePoisListActivity;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.tasks.GuideRemoveTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GuideHomeTest extends GuideTestBase {

    @Test
    public void categoriesAndReadingThenRemove() throws Exception {
        Guide g = installGuide();
        // The guide to show is passed by its id under Constants.BUNDLE_GUIDE_ID.
        final GuideHomeActivity home = Robolectric.buildActivity(GuideHomeActivity.class,
                new Intent().putExtra(Constants.BUNDLE_GUIDE_ID, g.getId())).setup().get();
        final ListView lv = (ListView) home.findViewById(R.id.listViewGuideHome);
        // The test waits until the adapter holds all five rows, laid out as the next comment
        // lists.
        waitFor(() -> lv.getAdapter().getCount() == 5);
        // header, See (2), Eat (1), header, the place to read
        assertEquals("2", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.textViewCount)).getText().toString());
        // textViewCount shows how many places are in each category: 2 under See and 1 under Eat.
        assertEquals("1", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.textViewCount)).getText().toString());
        assertEquals("The town's story", ((TextView) lv.getAdapter().getView(4, null, lv).findViewById(R.id.textViewTitle)).getText().toString());
        lv.performItemClick(null, 2, 0);
        // Position 2 is the Eat row, and the intent it starts must carry category id 3.
        assertEquals(3, next(home, GuidePoisListActivity.class).getIntExtra(Constants.BUNDLE_CATEGORY_ID, 0));

        ((com.actionbarsherlock.app.SherlockFragment) home.getPrincipalFragment()).onOptionsItemSelected(new ActionMenuItem(home, 0, R.id.action_bar_delete, 0, 0, "x"));
        // The delete item is handed straight to the principal fragment's options handler, and the
        // confirmation dialog's positive button starts the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal ends by finishing the activity, so waiting for isFinishing also waits for
        // the background work.
        waitFor(() -> home.isFinishing());
        assertEquals(null, guide().getContent());
        assertEquals(0, db().getDaoGuidePoi().countOf());
        assertFalse(new File(GuideUtils.getLangGuideDirPath(g)).exists());
        // The guide entry itself stays stored with id 1; only its content was removed.
        assertTrue(guide().getGuideId() == 1);

        // Removing it again fails in the background, as it has no content left: the wait still ends.
        new GuideRemoveTask(activity, guide()).execute();
        // This is the wait dialog the task shows, and the test passes once it is dismissed even
        // though the removal fails.
        final Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
    }
}
