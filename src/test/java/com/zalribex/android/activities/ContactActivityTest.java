/*
 * Sends feedback through ContactActivity, reached from HomeActivity's more menu, and checks that
 * the server received the email, subject and message that were typed.
 */
package com.zalribex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;

import com.zalribex.android.R;
import com.zalribex.android.api.ServerTestBase;
import com.zalribex.server.ZalribexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends ServerTestBase {

    @Test
    public void feedbackFromTheHomeMenuReachesTheServer() throws Exception {
        activity.getSharedPreferences("zalribex", 0).edit().putBoolean("first_launch", false).commit();
        HomeActivity home = open(HomeActivity.class, null);
        select(home, R.id.action_bar_more);
        // The more menu opens as a popup window; the child at index 4 is the entry that leads to
        // ContactActivity.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(4).performClick();
        final ContactActivity a = next(home);
        type(a, R.id.itemEmail, "eve@example.org");
        type(a, R.id.itemSubject, "Maps");
        ((EditText) a.findViewById(R.id.editTextMessage)).setText("More maps please");
        tap(a, R.id.buttonSend);
        // The test waits for the activity to finish before reading the first feedback entry on the
        // server.
        waitFor(() -> a.isFinishing());
        ZalribexServer.Feedback f = server.getFeedback().get(0);
        assertEquals("eve@example.org", f.email);
        assertEquals("Maps", f.subject);
        assertEquals("More maps please", f.message);
    }
}
