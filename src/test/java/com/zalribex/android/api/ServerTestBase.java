package com.zalribex.android.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.zalribex.android.api.entities.Account;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.api.tasks.ApiTask;
import com.zalribex.android.api.tasks.BaseTask;
import com.zalribex.server.ZalribexServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

/**
 * Starts the server stand-in on a free loopback port and points the app's development URL at it.
 */
public abstract class ServerTestBase {

    protected ZalribexServer server;
    protected Activity activity;
    protected Boolean lastSuccess;

    @Before
    public void startServer() throws Exception {
        server = new ZalribexServer().start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("zalribex", Context.MODE_PRIVATE).edit()
                .putString("dev_url", server.getBaseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs one ApiTask to its end, listener included; returns the listener's result.
     */
    protected ApiResult runApiTask(int action, Account account, String... data) throws Exception {
        final ApiResult[] result = new ApiResult[1];
        lastSuccess = null;
        ApiTask task = new ApiTask(activity, action, account, new BaseTask.ApiTaskListener() {
            @Override
            public void onCompleteApiTask(boolean isOk, ApiResult r) {
                lastSuccess = isOk;
                result[0] = r;
            }
        });
        task.execute(data);
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("listener called", lastSuccess != null);
        return result[0];
    }

    protected static Account account(String email, String password, String name) {
        Account a = new Account();
        a.setEmail(email);
        a.setPassword(password);
        a.setName(name);
        return a;
    }

    /**
     * Signs up and logs in through the app's own task.
     */
    protected void logIn(String email, String password, String name) throws Exception {
        runApiTask(ApiTask.ACTION_SUBSCRIBE, account(email, password, name));
        runApiTask(ApiTask.ACTION_AUTHENTICATE, account(email, password, null));
        assertTrue(ApiSession.accountExists(activity));
    }
}
