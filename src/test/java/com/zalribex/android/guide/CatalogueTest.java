package com.zalribex.android.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.zalribex.android.R;
import com.zalribex.android.activities.HomeActivity;
import com.zalribex.android.guide.activities.GuidesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends GuideTestBase {

    @Test
    public void catalogueIsFetchedSearchedAndMyGuidesListed() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.relativeLayoutGuides).performClick();
        Intent i;
        do {
            i = shadowOf(home).getNextStartedActivity();
        } while (!i.getComponent().getClassName().equals(GuidesActivity.class.getName()));
        GuidesActivity a = Robolectric.buildActivity(GuidesActivity.class, i).setup().get();
        TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("all"); // Robolectric's TabHost does not pick the first tab itself
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ListView all = (ListView) a.findViewById(R.id.listViewGuides);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 2);
        assertEquals("Évora", guide().getName());
        assertEquals(server.getBaseUrl() + "guides/1/en/cover.png", guide().getImageUrl());

        EditText search = (EditText) all.getAdapter().getView(0, null, all);
        search.setText("lisbon");
        waitFor(() -> all.getAdapter().getCount() == 1);
        search.setText("evora");
        waitFor(() -> all.getAdapter().getCount() == 2);

        installGuide();
        tabs.setCurrentTabByTag("mine");
        shadowOf(Looper.getMainLooper()).idle();
        ListView mine = (ListView) a.getSupportFragmentManager().findFragmentByTag("mine").getView()
                .findViewById(R.id.listViewGuides);
        assertEquals(2, mine.getAdapter().getCount());
    }
}
