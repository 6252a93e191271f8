package com.zalribex.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalribex.android.api.entities.Account;
import com.zalribex.android.api.tasks.ApiTask;
import com.zalribex.server.ZalribexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest extends ServerTestBase {

    @Test
    public void signUpThenLogInKeepsTheAccount() throws Exception {
        Account a = account("ann@example.org", "secret1", "ann_b");
        a.setFirstName("Ann");
        a.setBirthdate("1985-03-07");
        a.setGender(2);
        runApiTask(ApiTask.ACTION_SUBSCRIBE, a);
        assertTrue(lastSuccess);
        ZalribexServer.Account held = server.getAccount("ann@example.org");
        assertEquals("Ann", held.firstName);
        assertEquals("1985-03-07", held.birthdate);
        assertEquals(2, held.gender);
        assertFalse(ApiSession.accountExists(activity));

        runApiTask(ApiTask.ACTION_AUTHENTICATE, account("ann@example.org", "secret1", null));
        assertTrue(lastSuccess);
        Account stored = ApiSession.getAccount(activity);
        assertEquals("zalribex", stored.getAuth());
        assertEquals("ann_b", stored.getName());
    }

    @Test
    public void profileIsReadAndUpdated() throws Exception {
        logIn("bob@example.org", "secret2", "bob");
        Account a = ApiSession.getAccount(activity);
        runApiTask(ApiTask.ACTION_ACCOUNT_INFO, a);
        assertEquals("bob@example.org", a.getEmail());

        a.setLastName("Stone");
        runApiTask(ApiTask.ACTION_ACCOUNT_UPDATE, a);
        assertTrue(lastSuccess);
        assertEquals("Stone", server.getAccount("bob@example.org").lastName);
        assertEquals("Stone", ApiSession.getAccount(activity).getLastName());
    }

    @Test
    public void loginTroubleAndFeedbackReachTheServer() throws Exception {
        logIn("cy@example.org", "secret3", "cy");
        runApiTask(ApiTask.ACTION_LOGIN_TROUBLE, account("cy@example.org", null, null));
        assertEquals("cy@example.org", server.getMailsSent().get(0));
        assertEquals("An email has been sent to cy@example.org.", ShadowToast.getTextOfLatestToast());

        runApiTask(ApiTask.ACTION_USER_FEEDBACK, null, "cy@example.org", "Maps", "More maps please");
        ZalribexServer.Feedback f = server.getFeedback().get(0);
        assertEquals("More maps please", f.message);
        assertEquals(server.getAccount("cy@example.org").id, f.userId);
    }

    @Test
    public void facebookLoginFindsTheSameAccountAgain() throws Exception {
        activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
                .putString("user_id", "4711").putString("access_token", "fb-token").commit();
        runApiTask(ApiTask.ACTION_AUTHENTICATE_FACEBOOK, ApiSession.getAccount(activity));
        runApiTask(ApiTask.ACTION_AUTHENTICATE_FACEBOOK, ApiSession.getAccount(activity));
        assertTrue(lastSuccess);
        assertEquals(1, server.getAccounts().size());
        assertNotNull(server.getAccountByFacebookId("4711"));
        assertEquals("facebook", ApiSession.getAccount(activity).getAuth());
    }

    @Test
    public void refusalsShowTheServerMessage() throws Exception {
        runApiTask(ApiTask.ACTION_SUBSCRIBE, account("dee@example.org", "secret4", "dee"));
        runApiTask(ApiTask.ACTION_SUBSCRIBE, account("DEE@example.org", "other55", "dee2"));
        assertFalse(lastSuccess);
        assertEquals("An account already uses the email address DEE@example.org.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getAccounts().size());

        assertNull(runApiTask(ApiTask.ACTION_AUTHENTICATE, account("dee@example.org", "wrong99", null)));
        assertEquals("Wrong email address or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(ApiSession.accountExists(activity));
    }

    @Test
    public void aTokenTheServerDoesNotKnowIsRefused() throws Exception {
        logIn("eve@example.org", "secret5", "eve");
        int port = server.getPort();
        server.stop();
        server = new ZalribexServer().start(port);
        runApiTask(ApiTask.ACTION_ACCOUNT_INFO, ApiSession.getAccount(activity));
        assertFalse(lastSuccess);
        assertEquals("Your session has expired, please log in again.", ShadowToast.getTextOfLatestToast());
    }
}
