package com.zalribex.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalribex.android.activities.HomeActivity;
import com.zalribex.android.api.ServerTestBase;
import com.zalribex.server.ZalribexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in its host here: the server stand-in on this machine, then the launcher
 * activity under Robolectric, and prints what the home screen shows. Not part of the test suite
 * (its name matches no test pattern); run it with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ZalribexServer server = new ZalribexServer().start(0);
        ServerTestBase.pointTwitterAt(server);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.getSharedPreferences("zalribex", Context.MODE_PRIVATE).edit()
                    .putString("dev_url", server.getBaseUrl()).commit();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            System.out.println("Server stand-in: " + server.getBaseUrl());
            System.out.println("Home screen (" + home.getClass().getSimpleName() + "):");
            print(home.getWindow().getDecorView(), "  ");
            System.out.println("Opened on first launch: " + shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        } finally {
            server.stop();
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        } else if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
            System.out.println(indent + v.getClass().getSimpleName() + " #" + v.getResources().getResourceEntryName(v.getId()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
