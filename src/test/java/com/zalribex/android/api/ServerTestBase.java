package com.zalribex.android.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.view.ItemEditText;
import com.zalribex.android.view.ItemText;

import com.zalribex.android.api.entities.Account;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.api.tasks.ApiTask;
import com.zalribex.android.api.tasks.BaseTask;
import com.zalribex.server.ZalribexServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import twitter4j.conf.ConfigurationContext;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the server stand-in on a free loopback port and points the app's development URL at it.
 */
public abstract class ServerTestBase {

    protected ZalribexServer server;
    protected Activity activity;
    protected Boolean lastSuccess;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        server = new ZalribexServer().start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("zalribex", Context.MODE_PRIVATE).edit()
                .putString("dev_url", server.getBaseUrl()).commit();
        pointTwitterAt(server);
    }

    /**
     * twitter4j reads its OAuth URLs from these system properties each time the app builds a
     * configuration, but a request token's authorization URL from the root configuration it built once.
     */
    public static void pointTwitterAt(ZalribexServer server) throws ReflectiveOperationException {
        for (String step : new String[] { "requestToken", "authorization", "accessToken" })
            System.setProperty("twitter4j.oauth." + step + "URL", server.getBaseUrl() + "oauth/" + step);
        Method set = Class.forName("twitter4j.conf.ConfigurationBase").getDeclaredMethod("setOAuthAuthorizationURL", String.class);
        set.setAccessible(true);
        set.invoke(ConfigurationContext.getInstance(), server.getBaseUrl() + "oauth/authorization");
    }

    /**
     * The screens this test opened are closed, so that their fragments leave the bus and release
     * the database helper (TestZalriBexApplication empties what is left).
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
        for (ActivityController<?> ac : opened)
            ac.pause().stop().destroy();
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

    /**
     * Idles the main looper until done holds, for work that runs on worker threads (10 s at most).
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("finished in time", done.call());
    }

    /**
     * Starts the activity that from started last, with its intent.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
    }

    /**
     * Starts activity c with intent i (may be null); it is destroyed after the test.
     */
    protected <T extends Activity> T open(Class<T> c, Intent i) {
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        opened.add(0, ac);
        return ac.get();
    }

    /**
     * Follows the Twitter sign-in that from started as a browser would (Robolectric's WebView loads
     * no page) and hands the redirect to TwitterActivity's WebViewClient, then its result to from.
     */
    protected void signInToTwitter(final Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).peekNextStartedActivity();
        Activity twitter = twitterSignIn(from);
        shadowOf(from).receiveResult(i, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());
    }

    /**
     * Opens the TwitterActivity that from started last and signs in there; returns it, holding its result.
     */
    protected Activity twitterSignIn(Activity from) throws Exception {
        Activity twitter = next(from);
        WebView web = (WebView) ((ViewGroup) twitter.findViewById(android.R.id.content)).getChildAt(0);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        return twitter;
    }

    /**
     * Recreates a screen that open started, as a configuration change does; returns the new activity.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T a) {
        for (ActivityController<?> ac : opened)
            if (ac.get() == a)
                return (T) ac.recreate().get();
        throw new IllegalArgumentException("not opened by this test");
    }

    /**
     * Picks the action bar item id of the screen's principal fragment.
     */
    protected static boolean select(Activity a, int id) {
        return ((BaseFragment) ((BaseActivity) a).getPrincipalFragment()).onOptionsItemSelected(new ActionMenuItem(a, 0, id, 0, 0, null));
    }

    /**
     * Taps the view id as a user would: an Item row takes taps on its inner row view.
     */
    protected static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        (v instanceof ItemText ? ((ItemText) v).getView() : v).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types text into the ItemEditText id, replacing what it held.
     */
    protected static void type(Activity a, int id, String text) {
        ((ItemEditText) a.findViewById(id)).getEditText().setText(text);
    }
}
