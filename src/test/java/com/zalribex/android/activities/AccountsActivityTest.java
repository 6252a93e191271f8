/*
 * Drives AccountsActivity against the server held by ServerTestBase in three ways: logging in by
 * email after a refused password, asking for the help mail from the having-trouble dialog, and
 * logging in with the Facebook button. Each test types into the item fields and taps buttons. It
 * then waits on a condition before checking what the server holds, or what the ProfileActivity
 * that follows shows.
 */
package com.zalribex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zalribex.android.R;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.ServerTestBase;
import com.zalribex.android.api.tasks.ApiTask;
import com.zalribex.android.view.ItemEditText;
import com.zalribex.server.ZalribexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest extends ServerTestBase {

    @Test
    public void logInWithEmailAndPasswordAfterAWrongOne() throws Exception {
        logIn("bob@example.org", "secret2", "bob_m");
        // Removing the account that logIn stored makes the screen open logged out, so only the
        // typed email and password can sign in.
        ApiSession.removeAccount(activity);
        final AccountsActivity a = open(AccountsActivity.class, null);
        type(a, R.id.itemEmail, "bob@example.org");
        type(a, R.id.itemPassword, "wrong22");
        tap(a, R.id.buttonLogIn);
        // The refusal shows only as the latest toast, and no account may exist after it.
        waitFor(() -> "Wrong email address or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ApiSession.accountExists(a));

        // The email typed for the first attempt stays in its field; only the password is replaced.
        type(a, R.id.itemPassword, "secret2");
        tap(a, R.id.buttonLogIn);
        waitFor(() -> a.isFinishing());
        ProfileActivity profile = next(a);
        // The server name bob_m is shown with its underscore turned into a space.
        assertEquals("bob m", ((TextView) profile.findViewById(R.id.textViewUsername)).getText().toString());
    }

    @Test
    public void havingTroubleSendsTheRequestForTheEmailGiven() throws Exception {
        runApiTask(ApiTask.ACTION_SUBSCRIBE, account("cy@example.org", "secret3", "cy"));
        AccountsActivity a = open(AccountsActivity.class, null);
        tap(a, R.id.buttonHavingTrouble);
        // Item 0 of the first dialog opens the email dialog that is fetched next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog email = ShadowAlertDialog.getLatestAlertDialog();
        ((ItemEditText) email.findViewById(R.id.itemEmail)).getEditText().setText("cy@example.org");
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The check waits until the server's list of sent mails has an entry, then reads the
        // address the first one went to.
        waitFor(() -> !server.getMailsSent().isEmpty());
        assertEquals("cy@example.org", server.getMailsSent().get(0));
    }

    @Test
    public void facebookLoginReachesTheServerAndTheProfileShowsThatAccount() throws Exception {
        // This preference gives the Facebook login the user id 4711, which the server lookup below
        // then finds.
        activity.getSharedPreferences("zalribex", 0).edit().putString("facebook_standin_user_id", "4711").commit();
        final AccountsActivity a = open(AccountsActivity.class, null);
        tap(a, R.id.buttonFacebook);
        waitFor(() -> a.isFinishing());
        ZalribexServer.Account held = server.getAccountByFacebookId("4711");
        ProfileActivity profile = next(a);
        // The same underscore-to-space rule applies to the name the server holds for that Facebook
        // id, and the button reads as linked.
        assertEquals(held.name.replace("_", " "), ((TextView) profile.findViewById(R.id.textViewUsername)).getText().toString());
        assertEquals(a.getString(R.string.facebook_button_Linked), ((TextView) profile.findViewById(R.id.buttonFacebook)).getText().toString());
    }
}
