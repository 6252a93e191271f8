/*
 * Checks the guide's place list under Robolectric: its three navigation orders, the favourites
 * filter, and the settings screen's origin and language choices. Before the list opens, the
 * Cathedral's stored row is changed to French and marked favourite. A second test holds a write
 * transaction so a GPS fix arrives before the places load, then checks that the loaded rows still
 * show location text.
 */
package com.zalribex.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalribex.android.R;
import com.zalribex.android.guide.activities.GuidePoisListActivity;
import com.zalribex.android.guide.activities.GuideSettingsActivity;
import com.zalribex.android.guide.model.GuidePoi;
import com.zalribex.android.view.ItemCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GuidePoisListTest extends GuideTestBase {

    /**
     * Selects navigation item sort, idles so the list reloads, then joins every title with a
     * trailing semicolon, so two places read "A;B;".
     */
    private static String titles(GuidePoisListActivity a, int sort) {
        a.getSupportActionBar().setSelectedNavigationItem(sort);
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = (ListView) a.findViewById(R.id.listViewPois);
        String s = "";
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            s += ((GuidePoi) lv.getAdapter().getItem(i)).getTitle() + ";";
        return s;
    }

    @Test
    public void sortedFavouritesAndSettings() throws Exception {
        installGuide();
        GuidePoi c = db().getGuidePoi("evo-2", "en");
        c.setLang("fr"); // the Cathedral in French, a favourite
        c.setFavorite(true);
        db().getDaoGuidePoi().update(c);
        GuidePoisListActivity list = openSee();
        fix(list, 38.5710, -7.9071); // at the Cathedral
        // With the fix at the Cathedral, indexes 1 and 2 put it first and index 0 puts the Temple
        // first.
        assertEquals("Cathedral;Temple of Diana;", titles(list, 1));
        assertEquals("Temple of Diana;Cathedral;", titles(list, 0));
        assertEquals("Cathedral;Temple of Diana;", titles(list, 2));
        // The favourite action toggles the filter: while it is on only the Cathedral is left, and
        // the second press turns it off.
        select(list, R.id.action_bar_favorite);
        assertEquals("Cathedral;", titles(list, 0));
        select(list, R.id.action_bar_favorite);

        select(list, R.id.action_bar_edit);
        final GuideSettingsActivity s = next(list);
        // The settings screen starts with the from-here origin checked. The test waits for that
        // before tapping from-a-place and picking the dialog's first item.
        waitFor(() -> ((ItemCheck) s.findViewById(R.id.itemFromHere)).isChecked());
        tap(s, R.id.itemFromPoi);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Cathedral;Temple of Diana;", titles(list, 1));
        ListView lv = (ListView) list.findViewById(R.id.listViewPois);
        // Row 1's location text then mentions the Cathedral.
        assertTrue(((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.textViewLocation)).getText().toString().contains("Cathedral"));

        assertEquals(View.VISIBLE, s.findViewById(R.id.itemFrench).getVisibility());
        tap(s, R.id.itemFrench);
        // After the French item is tapped, only the Temple remains in order 0.
        assertEquals("Temple of Diana;", titles(list, 0));
    }

    @Test
    public void aFixBeforeThePlacesLoadGivesTheirDistances() throws Exception {
        Intent see = openSee().getIntent();
        SQLiteDatabase w = db().getWritableDatabase();
        w.beginTransaction(); // the places' query waits for it
        GuidePoisListActivity list = open(GuidePoisListActivity.class, see);
        final ListView lv = (ListView) list.findViewById(R.id.listViewPois);
        fix(list, 38.5710, -7.9071);
        // The fix is in but the query is still blocked, so no adapter exists yet. The transaction
        // then ends without being marked successful, so it writes nothing.
        assertNull(lv.getAdapter());
        w.endTransaction();
        waitFor(() -> lv.getAdapter() != null);
        // Once the places load, the first row's location text is not empty, so the earlier fix was
        // kept.
        assertTrue(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textViewLocation)).getText().length() > 0);
    }
}
