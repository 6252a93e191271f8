/*
 * Robolectric tests that get a guide onto the device, on GuideTestBase's server and helpers. The
 * first test sets a connected Wi-Fi network, opens the first guide's description from the
 * catalogue and presses download three times: with no account it gets a refusal dialog, and logged
 * in but unpaid it gets a toast with nothing stored. After the server marks the guide paid, the
 * third press downloads it while an Otto bus subscriber records the progress label shown in the
 * guide's row. The second test feeds the parser an edited XML with deleted and full-update markers
 * and checks what stays in the database.
 */
package com.zalribex.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.zalribex.android.GuideUtils;
import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.guide.activities.GuideDescriptionActivity;
import com.zalribex.android.guide.activities.GuideHomeActivity;
import com.zalribex.android.guide.activities.GuidesActivity;
import com.zalribex.android.guide.parsing.GuideParser;
import com.zalribex.android.events.GuideDownloadProgressedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GuideDownloadTest extends GuideTestBase {

    /**
     * Clicks list position 1, the first guide after the search row, and builds the description
     * activity through its full lifecycle from the intent that click started.
     */
    private GuideDescriptionActivity description(GuidesActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.listViewGuides);
        lv.performItemClick(null, 1, 0);
        return Robolectric.buildActivity(GuideDescriptionActivity.class, next(list, GuideDescriptionActivity.class)).setup().get();
    }

    @Test
    public void descriptionThenRefusedThenUnpaidThenPaidDownload() throws Exception {
        // A connected Wi-Fi network is made the active one before any download is tried.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final GuidesActivity list = openCatalogue();
        GuideDescriptionActivity d = description(list);
        assertTrue(((TextView) d.findViewById(R.id.textViewDescription)).getText().toString().startsWith("Évora keeps"));

        d.findViewById(R.id.buttonDownload).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // Without a logged-in account the download is not started, and a dialog shows this message
        // instead.
        assertEquals(d.getString(R.string.download_noZalriBexAccount_GuideMessage), shadowOf(refused).getMessage().toString());

        logIn(EMAIL, "secret", "Reader");
        description(list).findViewById(R.id.buttonDownload).performClick();
        // Once logged in, the press reaches the server for an unpaid guide, and the test waits for
        // a toast containing "not been bought".
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("not been bought"));
        assertNull(guide().getContent());
        // Nothing was stored: the guide has no content and no zip file exists at its zip path.
        assertFalse(new File(GuideUtils.getGuideZipPath(guide())).exists());

        // An insertion-ordered set keeps each distinct label once in the order first seen, and the
        // failure message prints them in that order.
        final Set<String> steps = new LinkedHashSet<String>();
        final ListView lv = (ListView) list.findViewById(R.id.listViewGuides);
        // On each progress event this reads the label in child 1 of the list, the guide's row
        // after the search row, so the check covers what the row shows and not the event's own
        // data.
        Object rowWatcher = new Object() {
            @Subscribe
            public void on(GuideDownloadProgressedEvent e) {
                steps.add(((TextView) lv.getChildAt(1).findViewById(R.id.textViewEtape)).getText().toString());
            }
        };
        MTBus.getInstance().register(rowWatcher);
        TabHost tabs = (TabHost) list.findViewById(android.R.id.tabhost);
        // Ends with "all" current, so the guide's row is on screen while it downloads.
        tabs.setCurrentTabByTag("mine"); // still empty, then hidden during the download
        tabs.setCurrentTabByTag("all");
        shadowOf(Looper.getMainLooper()).idle();
        // Marks the guide as paid for this account on the server so that the third press succeeds.
        server.markGuidePaid(EMAIL, 1);
        description(list).findViewById(R.id.buttonDownload).performClick();
        waitFor(() -> guide().getContent() != null);
        // Idles the main looper so that events posted near the end are delivered before the
        // subscriber is unregistered.
        shadowOf(Looper.getMainLooper()).idle();
        MTBus.getInstance().unregister(rowWatcher);
        assertTrue(steps.toString(), steps.contains(list.getString(R.string.guides_progress_Downloading__))
                && steps.contains(list.getString(R.string.guides_progress_Extracting__))
                && steps.contains(list.getString(R.string.guides_progress_Importing__)));
        // The import stored four places and extracted the temple.png thumbnail.
        assertEquals(4, db().getDaoGuidePoi().countOf());
        assertTrue(new File(GuideUtils.getGuideThumbnailPath(guide(), "temple.png")).exists());

        tabs.setCurrentTabByTag("mine"); // its row was off screen when the download ended
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) list.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.listViewGuides)).performItemClick(null, 1, 0);
        // Clicking an installed guide in "mine" opens its home screen, not the description.
        assertEquals(GuideHomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullUpdateAfterADeletedGuideRemovesDeletedPlaces() throws Exception {
        // Guide 1 is installed first so that it is stored with its places before the update.
        installGuide();
        // A deleted guide never stored, then a full update of guide 1 deleting a stored place and one it never had.
        String xml = new String(Files.readAllBytes(new File("stubs/com/zalribex/server/guides/guide_1_en.xml").toPath()), StandardCharsets.UTF_8)
                .replace("<guide id=\"1\" lang=\"en\" version=\"1\"", "<guide id=\"2\" lang=\"en\" deleted=\"1\"/><guide id=\"1\" lang=\"en\" update=\"full\" version=\"2\"")
                .replace("<poi id=\"evo-1\"", "<poi id=\"evo-9\" deleted=\"1\"/><poi deleted=\"1\" id=\"evo-1\"");
        // The parser does its work inside the constructor, since the object is not kept, and the
        // progress callback ignores every percent.
        new GuideParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), activity, percent -> { });
        // The deletion of guide 2, which was never stored, adds nothing, so one guide remains.
        assertEquals(1, db().getGuides("en").size());
        assertEquals(2, guide().getContent().getVersion());
        assertEquals("Évora", guide().getName());
        // Of the four stored places evo-1 is deleted, while evo-9 was never stored, which leaves
        // three.
        assertNull(db().getGuidePoi("evo-1", "en"));
        assertEquals(3, db().getDaoGuidePoi().countOf());
    }
}
