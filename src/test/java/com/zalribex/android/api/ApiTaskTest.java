/*
 * Checks that a call made with a session token the server does not know fails and tells the user
 * to log in again. The server is replaced by a new instance on the same port, so the app's stored
 * URL still reaches it but the token from logIn was issued by the old one.
 */
package com.zalribex.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalribex.android.api.tasks.ApiTask;
import com.zalribex.server.ZalribexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest extends ServerTestBase {

    @Test
    public void aTokenTheServerDoesNotKnowIsRefused() throws Exception {
        logIn("eve@example.org", "secret5", "eve");
        int port = server.getPort();
        server.stop();
        // The same port keeps the base URL saved in the preferences valid.
        server = new ZalribexServer().start(port);
        runApiTask(ApiTask.ACTION_ACCOUNT_INFO, ApiSession.getAccount(activity));
        assertFalse(lastSuccess);
        assertEquals("Your session has expired, please log in again.", ShadowToast.getTextOfLatestToast());
    }
}
