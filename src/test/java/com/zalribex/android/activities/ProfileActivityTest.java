/*
 * Drives the profile screen against ZalribexServer using the ServerTestBase helpers: logIn creates
 * and signs in the account, open and next start screens, select and tap act on them, and waitFor
 * idles the main looper until worker-thread API calls land. The first test goes from home to the
 * profile, changes the server's account, and checks refresh, the edit round trip through
 * SubscribeActivity, editing with warnings off and while offline, and log-out. The Twitter tests
 * follow the sign-in through TwitterActivity, once straight and once with the profile recreated
 * midway. They then compare the "twitter_oauth" preferences with what the server issued.
 */
package com.zalribex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.ServerTestBase;
import com.zalribex.android.view.ItemCheck;
import com.zalribex.android.view.ItemEditText;
import com.zalribex.server.ZalribexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ServerTestBase {

    /**
     * Reads the username view; the tests expect the server name with its underscore shown as a
     * space, so "dee_k" reads "dee k".
     */
    private static String shown(Activity a) {
        return ((TextView) a.findViewById(R.id.textViewUsername)).getText().toString();
    }

    @Test
    public void showRefreshEditAndLogOut() throws Exception {
        logIn("dee@example.org", "secret4", "dee_k");
        // Written to the "zalribex" preferences before HomeActivity is opened, so the flag is
        // already false when that screen starts.
        activity.getSharedPreferences("zalribex", 0).edit().putBoolean("first_launch", false).commit();
        HomeActivity home = open(HomeActivity.class, null);
        select(home, R.id.action_bar_account);
        // next starts whatever HomeActivity started last, here the profile screen, with the intent
        // it was given.
        final ProfileActivity p = next(home);
        assertEquals("dee k", shown(p));
        assertEquals("dee@example.org", ((TextView) p.findViewById(R.id.textViewEmail)).getText().toString());

        // This is the server's live account object: fields set on it are what the next API reply
        // carries, and fields the app saves are read back from it.
        final ZalribexServer.Account held = server.getAccount("dee@example.org");
        held.name = "dee_2";
        select(p, R.id.action_bar_refresh);
        // Refresh is a network call on a worker thread, so the new name is polled for instead of
        // asserted at once.
        waitFor(() -> "dee 2".equals(shown(p)));

        tap(p, R.id.buttonEditProfile);
        // With warnings on, Edit first asks in a dialog; only the positive button starts the edit
        // screen, and idling the looper lets its click handler run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the intent queued so next(p) can still start the same screen, and it is kept
        // to hand the result back later.
        Intent edit = shadowOf(p).peekNextStartedActivity();
        assertTrue(edit.getBooleanExtra(Constants.BUNDLE_EDITION, false));
        // Set before SubscribeActivity opens so that its edition load fetches these values.
        held.firstName = "Dee";
        held.birthdate = "1943-11-02";
        final SubscribeActivity s = next(p);
        // The edit form fills itself from the server asynchronously; typing before it has loaded
        // would be overwritten.
        waitFor(() -> "Dee".equals(((ItemEditText) s.findViewById(R.id.itemFirstName)).getText()));
        type(s, R.id.itemLastName, "Kahn");
        select(s, R.id.action_bar_save);
        waitFor(() -> s.isFinishing());
        assertEquals("Kahn", held.lastName);
        // The birthdate was never touched in the form, so its presence shows the loaded value is
        // sent back with the edit.
        assertEquals("1943-11-02", held.birthdate);
        held.name = "dee_3";
        // The finished edit screen's result is delivered to the profile by hand, with the original
        // intent; the profile then reloads and must show the newer server name.
        shadowOf(p).receiveResult(edit, shadowOf(s).getResultCode(), null);
        waitFor(() -> "dee 3".equals(shown(p)));

        // The settings' warnings off: Edit asks nothing; offline, it says why it does nothing.
        tap(open(SettingsActivity.class, null), R.id.itemTurnOnWarnings);
        // With warnings off no dialog comes up and the edit intent is started directly.
        tap(p, R.id.buttonEditProfile);
        assertTrue(shadowOf(p).getNextStartedActivity().getBooleanExtra(Constants.BUNDLE_EDITION, false));
        // A null active network makes the app see no connection, so the next Edit only shows a
        // toast.
        shadowOf((ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(p, R.id.buttonEditProfile);
        assertEquals(p.getString(R.string.common_NoConnection), ShadowToast.getTextOfLatestToast());

        tap(p, R.id.buttonLogOut);
        // Log-out opens AccountsActivity and clears the stored session.
        assertEquals(AccountsActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ApiSession.accountExists(p));
        // Home is still open; with no account stored, its account action now leads to the login
        // screen instead of the profile.
        select(home, R.id.action_bar_account);
        assertEquals(AccountsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twitterConnectsThroughItsSignInAndDisconnects() throws Exception {
        logIn("eve@example.org", "secret5", "eve");
        final ProfileActivity p = open(ProfileActivity.class, null);
        final ItemCheck row = (ItemCheck) p.findViewById(R.id.itemTwitter);
        // The row is unchecked, so a tap starts the Twitter sign-in.
        tap(p, R.id.itemTwitter);
        // Waits for the started TwitterActivity, follows its sign-in redirect and feeds its result
        // back to the profile.
        signInToTwitter(p);
        waitFor(() -> row.isChecked());
        SharedPreferences oauth = p.getSharedPreferences("twitter_oauth", 0);
        // The server returns what it issued for that token: index 0 is the token secret and index
        // 1 the user id, as the two asserts compare.
        String[] given = server.getTwitterAccess(oauth.getString("oauth_token", null));
        assertEquals(given[0], oauth.getString("oauth_token_secret", null));
        assertEquals(given[1], oauth.getString("twitter_user_id", null));

        // A tap on the checked row disconnects: the row unchecks and the token is dropped from the
        // preferences.
        tap(p, R.id.itemTwitter);
        assertFalse(row.isChecked());
        assertFalse(oauth.contains("oauth_token"));
    }

    @Test
    public void twitterConnectsWhenTheProfileIsRecreatedDuringTheSignIn() throws Exception {
        logIn("fay@example.org", "secret6", "fay");
        final ProfileActivity p = open(ProfileActivity.class, null);
        tap(p, R.id.itemTwitter);
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        // Taken before recreation because the new activity must get the result under the request
        // code the old one asked with.
        int code = shadowOf(p).peekNextStartedActivityForResult().requestCode;
        final ProfileActivity again = recreate(p);
        // The sign-in runs from the old activity, whose started intents hold the TwitterActivity;
        // its result is then passed straight to the recreated one.
        Activity twitter = twitterSignIn(p);
        again.onActivityResult(code, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());
        waitFor(() -> ((ItemCheck) again.findViewById(R.id.itemTwitter)).isChecked());
        SharedPreferences oauth = again.getSharedPreferences("twitter_oauth", 0);
        assertEquals(server.getTwitterAccess(oauth.getString("oauth_token", null))[0], oauth.getString("oauth_token_secret", null));
    }
}
