/*
 * Opens a guide place from the See list and exercises its screen under Robolectric. It covers the
 * sections tab's collapsible texts, the images tab's grid and its viewer, and the favourite
 * action. A helper reopens the Temple from the same list, so a changed open-first-section flag can
 * be checked on a fresh screen.
 */
package com.zalribex.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalribex.android.R;
import com.zalribex.android.guide.activities.GuideImageViewerActivity;
import com.zalribex.android.guide.activities.GuidePoiActivity;
import com.zalribex.android.guide.activities.GuidePoisListActivity;
import com.zalribex.android.guide.model.GuidePoi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class GuidePoiTest extends GuideTestBase {

    /** Opens the list's first place (the Temple) on its sections tab. */
    private GuidePoiActivity openTemple(GuidePoisListActivity list) throws Exception {
        ((ListView) list.findViewById(R.id.listViewPois)).performItemClick(null, 0, 0);
        // next(list) gives the place screen that the row click started.
        GuidePoiActivity p = next(list);
        TabHost tabs = (TabHost) p.findViewById(android.R.id.tabhost);
        // Going to images first makes selecting sections a real change of tab, since TabHost
        // ignores a request for the tab already current. The idle then lets that tab build.
        tabs.setCurrentTabByTag("images");
        tabs.setCurrentTabByTag("sections");
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    /** Per section, "+" when its text shows, "-" when hidden. */
    private static String shown(LinearLayout sections) {
        // Gives one character per child, and the empty string for a layout with no sections.
        String s = "";
        for (int i = 0; i < sections.getChildCount(); i++)
            s += sections.getChildAt(i).findViewById(R.id.textViewContent).getVisibility() == View.VISIBLE ? "+" : "-";
        return s;
    }

    @Test
    public void sectionsImagesViewerAndFavourite() throws Exception {
        GuidePoisListActivity list = openSee();
        GuidePoiActivity p = openTemple(list);
        TabHost tabs = (TabHost) p.findViewById(android.R.id.tabhost);
        LinearLayout sections = (LinearLayout) p.findViewById(R.id.linearLayoutSections);
        assertEquals(2, sections.getChildCount());
        assertEquals("History", ((TextView) sections.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("+-", shown(sections)); // the Temple asks for its first section open
        // Each title click toggles only its own section, so the first closes and the second opens.
        sections.getChildAt(0).findViewById(R.id.textViewTitle).performClick();
        sections.getChildAt(1).findViewById(R.id.textViewTitle).performClick();
        assertEquals("-+", shown(sections));

        tabs.setCurrentTabByTag("images");
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is looked up in the fragment tagged images, after that tab was shown and the
        // looper idled.
        GridView grid = (GridView) p.getSupportFragmentManager().findFragmentByTag("images").getView().findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // Clicking the only image opens the viewer, which shows that image's caption.
        GuideImageViewerActivity viewer = next(p);
        assertEquals("The temple's columns", ((TextView) viewer.findViewById(R.id.textViewCaption)).getText().toString());

        Menu bar = new RoboMenu(p); // the action bar's menu, as the window has the screen fill it
        // onCreatePanelMenu fills the menu so the favourite item can be found and selected; the
        // flag is then read back from the database.
        p.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, bar);
        p.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, bar.findItem(R.id.action_bar_favorite));
        GuidePoi temple = db().getGuidePoi("evo-1", "en");
        assertTrue(temple.getFavorite());

        // With the flag cleared in the database, reopening from the same list shows every section
        // closed.
        temple.setOpenFirstSection(false);
        db().getDaoGuidePoi().update(temple);
        assertEquals("--", shown((LinearLayout) openTemple(list).findViewById(R.id.linearLayoutSections)));
    }
}
