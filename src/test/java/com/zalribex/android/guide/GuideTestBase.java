package com.zalribex.android.guide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.api.ServerTestBase;
import com.zalribex.android.api.tasks.GetContentGuideTask;
import com.zalribex.android.api.tasks.GetGuidesTask;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.guide.model.Guide;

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

    /** Idles the main looper until cond holds (at most 10 s). */
    protected void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200 && !cond.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited in vain", cond.call());
    }

    protected Guide guide() {
        List<Guide> guides = db().getGuides("en");
        return guides.isEmpty() ? null : guides.get(0);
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
}
