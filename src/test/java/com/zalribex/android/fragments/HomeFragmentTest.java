/*
 * Robolectric tests that drive the home screen activity, each through start(), which builds a
 * fresh HomeActivity. The first test checks that the first launch starts the tutorial, that the
 * background image and caption change after simulated time passes, and that a second launch starts
 * nothing. The second test opens the "more" action bar menu once for each entry and checks which
 * activity, and which path extra, each popup row starts.
 */
package com.zalribex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.activities.AboutActivity;
import com.zalribex.android.activities.ContactActivity;
import com.zalribex.android.activities.HomeActivity;
import com.zalribex.android.activities.SettingsActivity;
import com.zalribex.android.activities.TutorialActivity;
import com.zalribex.android.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Robolectric's setup() runs the whole launch lifecycle (create, start, post-create, resume,
     * visible), so any activity the home screen launches from those callbacks is already recorded
     * on its shadow when this returns.
     */
    private HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void startShowsHomeWithChangingBackgroundAndTheTutorialOnlyOnce() {
        HomeActivity home = start();
        // The tutorial intent is recorded during the first start, and reading it here also takes
        // it off the shadow's queue of started activities.
        assertEquals(TutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ImageView background = (ImageView) home.findViewById(R.id.imageViewHomeBackground);
        TextView caption = (TextView) home.findViewById(R.id.textViewLabel);
        // Advances the paused main looper's clock by two seconds so that callbacks due by then run
        // before the first image and caption are sampled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Drawable first = background.getDrawable();
        CharSequence firstCaption = caption.getText();
        // Five more seconds of simulated time, seven in all, must bring a different drawable and a
        // different caption text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotSame(first, background.getDrawable());
        // The captions are compared as strings, so a new CharSequence that carries the same text
        // still fails the check.
        assertEquals(false, firstCaption.toString().equals(caption.getText().toString()));

        // The next launch goes straight to the home screen.
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void eachEntryOfTheMoreMenuOpensItsScreen() {
        HomeActivity home = start();
        // Drains the tutorial intent recorded at start, so that the loop's first
        // getNextStartedActivity returns the intent the menu started.
        shadowOf(home).getNextStartedActivity();
        // Rows in popup order, each giving the class its intent must target and the
        // Constants.BUNDLE_PATH extra it must carry, with null where that screen takes no path.
        Object[][] expected = {
            { SettingsActivity.class, null }, { WebViewActivity.class, "tab_help.html" },
            { WebViewActivity.class, "tab_checklist.html" }, { WebViewActivity.class, "tab_share.html" },
            { ContactActivity.class, null }, { WebViewActivity.class, "tab_copyright.html" },
            { AboutActivity.class, null } };
        for (int pos = 0; pos < expected.length; pos++) {
            // The menu is reopened each round because clicking a row starts an activity; the
            // latest popup window is then the one just shown, and its row is picked by index pos
            // among the content view's children.
            shadowOf(home).clickMenuItem(R.id.action_bar_more);
            PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
            ((ViewGroup) popup.getContentView()).getChildAt(pos).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) expected[pos][0]).getName(), started.getComponent().getClassName());
            // With null expected, the assert passes only when the intent has no string extra under
            // that key.
            assertEquals(expected[pos][1], started.getStringExtra(Constants.BUNDLE_PATH));
        }
    }
}
