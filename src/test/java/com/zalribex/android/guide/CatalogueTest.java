/*
 * Robolectric test of the guides catalogue, built on GuideTestBase's server and helpers. It opens
 * the catalogue, checks the first guide's name and image URL, and filters the "all" list through
 * the search box in its first row. It then installs the guide and checks the "mine" tab, and
 * recreates both tab fragments' views. Finally it serves a second guide from a temporary copy of
 * the server's files and checks the refreshed list and the stored guides.
 */
package com.zalribex.android.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.zalribex.android.R;
import com.zalribex.android.guide.activities.GuidesActivity;
import com.zalribex.android.guide.model.Guide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends GuideTestBase {

    @Test
    public void catalogueIsFetchedSearchedAndMyGuidesListed() throws Exception {
        GuidesActivity a = openCatalogue();
        assertEquals("Évora", guide().getName());
        // The image URL is built on the server's base URL followed by the guide's id and language
        // path.
        assertEquals(server.getBaseUrl() + "guides/1/en/cover.png", guide().getImageUrl());

        final ListView all = (ListView) a.findViewById(R.id.listViewGuides);
        // Adapter position 0 gives the search EditText, so typing into it filters the list and the
        // test waits for the expected count.
        EditText search = (EditText) all.getAdapter().getView(0, null, all);
        search.setText("lisbon");
        // The counts include the search row at position 0, so 1 means no guide matches "lisbon"
        // and 2 means one guide matches "evora".
        waitFor(() -> all.getAdapter().getCount() == 1);
        search.setText("evora");
        waitFor(() -> all.getAdapter().getCount() == 2);

        installGuide();
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mine");
        // Idles the main looper so that the tab switch's fragment work runs before the fragment's
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView mine = (ListView) a.getSupportFragmentManager().findFragmentByTag("mine").getView()
                .findViewById(R.id.listViewGuides);
        assertEquals(2, mine.getAdapter().getCount());

        // Both lists' views are made anew (the fragments kept): each gets back its search header and rows.
        FragmentManager fm = a.getSupportFragmentManager();
        // Detaching and then reattaching each fragment destroys and rebuilds its view while
        // keeping the fragment, and executePendingTransactions runs each step at once so the new
        // view exists before it is checked.
        for (String tag : new String[] { "all", "mine" }) {
            Fragment f = fm.findFragmentByTag(tag);
            fm.beginTransaction().detach(f).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().attach(f).commit();
            fm.executePendingTransactions();
            ListView lv = (ListView) f.getView().findViewById(R.id.listViewGuides);
            // The tag is passed as the assert message, so a failure names the tab.
            assertEquals(tag, 1, lv.getHeaderViewsCount());
            assertEquals(tag, 2, lv.getAdapter().getCount());
        }

        // The server gains a second guide; the catalogue's refresh stores and lists it.
        File given = new File("stubs/com/zalribex/server/guides"), dir = Files.createTempDirectory("guides").toFile();
        String xml = new String(Files.readAllBytes(new File(given, "guide_1_en.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(dir, "guide_1_en.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "guide_2_en.xml").toPath(), xml.replace("id=\"1\"", "id=\"2\"").replace("Évora", "Beja").getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(new File(dir, "images").toPath(), new File(given, "images").getAbsoluteFile().toPath());
        server.setGuidesDir(dir);
        // Opening the catalogue again makes its refresh read from the new directory.
        final ListView refreshed = (ListView) openCatalogue().findViewById(R.id.listViewGuides);
        waitFor(() -> refreshed.getAdapter().getCount() == 3);
        // Position 0 is the search row, so position 1 is the first guide, and Beja sorting ahead
        // of Évora fits the order noted at the end of the line.
        assertEquals("Beja", ((Guide) refreshed.getAdapter().getItem(1)).getName()); // country, then name
        // The refresh stored the second guide, giving two English guides in the database.
        assertEquals(2, db().getGuides("en").size());
    }
}
