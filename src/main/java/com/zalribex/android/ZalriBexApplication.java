/*
 * Keeps a static reference to the application instance, set in its constructor, so code without a
 * Context can use getContext, and starts Crittercism crash reporting in onCreate when it is
 * enabled.
 */
package com.zalribex.android;

import android.app.Application;
import android.content.Context;

import com.crittercism.app.Crittercism;

/**
 * ZalriBexApplication.
 */
public class ZalriBexApplication extends Application {
    private static ZalriBexApplication app;

    /**
     * Instantiates a new ZalriBex application.
     */
    public ZalriBexApplication() {
        app = this;
    }

    /**
     * Gets the context.
     *
     * @return the context
     */
    public static Context getContext() {
        return app;
    }

    public void onCreate() {

        if (Utils.isCrittercismActivated(this)) {
            Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", false);

            // In debug builds, reports are filed under a fixed test username.
            if(Utils.isDebug(this)) {
                Crittercism.setUsername("test");
            }
        }

        super.onCreate();
    }
}
