package com.zalribex.android.guide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.guide.activities.GuideHomeActivity;
import com.zalribex.android.guide.activities.GuidePoisListActivity;
import com.zalribex.android.activities.HomeActivity;
import com.zalribex.android.guide.activities.GuidesActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.api.ServerTestBase;
import com.zalribex.android.api.tasks.GetContentGuideTask;
import com.zalribex.android.api.tasks.GetGuidesTask;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.guide.model.Guide;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Server stand-in plus the made-up guide 1 ("Évora", English): fetches the catalogue and buys
 * and installs the guide through the app's own tasks.
 */
public abstract class GuideTestBase extends ServerTestBase {

    protected static final String EMAIL = "reader@example.com";

    protected DatabaseHelper db() {
        return OpenHelperManager.getHelper(activity, DatabaseHelper.class);
    }

    protected Guide guide() {
        List<Guide> guides = db().getGuides("en");
        return guides.isEmpty() ? null : guides.get(0);
    }

    /** From the home screen's Guides tile to the catalogue, fetched and listed. */
    protected GuidesActivity openCatalogue() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.relativeLayoutGuides).performClick();
        GuidesActivity a = Robolectric.buildActivity(GuidesActivity.class, next(home, GuidesActivity.class)).setup().get();
        TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("all"); // Robolectric's TabHost does not pick the first tab itself
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ListView all = (ListView) a.findViewById(R.id.listViewGuides);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > 1);
        return a;
    }

    /** Hands screen a a GPS fix at lat, lng, 20 m accurate. */
    protected static void fix(Activity a, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity of class c that a started. */
    protected static Intent next(Activity a, Class<?> c) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (!i.getComponent().getClassName().equals(c.getName()));
        return i;
    }

    /** Logs in, buys guide 1 and installs it; returns it as stored. */
    protected Guide installGuide() throws Exception {
        logIn(EMAIL, "secret", "Reader");
        server.markGuidePaid(EMAIL, 1);
        if (guide() == null) {
            new GetGuidesTask(activity, true).fire();
            waitFor(() -> guide() != null);
        }
        new GetContentGuideTask(activity, guide()).execute();
        waitFor(() -> guide().getContent() != null && GetContentGuideTask.getDownloadingGuides().isEmpty());
        return guide();
    }

    /** Installs the guide unless it is, opens its home and the category at row 1 (See), its list loaded. */
    protected GuidePoisListActivity openSee() throws Exception {
        GuideHomeActivity home = open(GuideHomeActivity.class, new Intent().putExtra(Constants.BUNDLE_GUIDE_ID,
                (guide() != null && guide().getContent() != null ? guide() : installGuide()).getId()));
        final ListView lv = (ListView) home.findViewById(R.id.listViewGuideHome);
        waitFor(() -> lv.getAdapter().getCount() == 5);
        lv.performItemClick(null, 1, 0);
        GuidePoisListActivity list = next(home);
        final ListView pois = (ListView) list.findViewById(R.id.listViewPois);
        waitFor(() -> pois.getAdapter() != null);
        return list;
    }
}
