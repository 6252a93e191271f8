package com.zalribex.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalribex.android.R;
import com.zalribex.android.guide.activities.GuideImageViewerActivity;
import com.zalribex.android.guide.activities.GuidePoiActivity;
import com.zalribex.android.guide.activities.GuidePoisListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidePoiTest extends GuideTestBase {

    @Test
    public void sectionsImagesViewerAndFavourite() throws Exception {
        GuidePoisListActivity list = openSee();
        ((ListView) list.findViewById(R.id.listViewPois)).performItemClick(null, 0, 0); // the Temple
        GuidePoiActivity p = next(list);
        TabHost tabs = (TabHost) p.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("images");
        tabs.setCurrentTabByTag("sections");
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout sections = (LinearLayout) p.findViewById(R.id.linearLayoutSections);
        assertEquals(2, sections.getChildCount());
        assertEquals("History", ((TextView) sections.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());

        tabs.setCurrentTabByTag("images");
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) p.getSupportFragmentManager().findFragmentByTag("images").getView().findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        GuideImageViewerActivity viewer = next(p);
        assertEquals("The temple's columns", ((TextView) viewer.findViewById(R.id.textViewCaption)).getText().toString());

        select(p, R.id.action_bar_favorite);
        assertTrue(db().getGuidePoi("evo-1", "en").getFavorite());
    }
}
