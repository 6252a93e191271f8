/*
 * Opens WebViewActivity with intent extras and checks, through Robolectric's ShadowWebView, what
 * its WebView was asked to load. A path extra loads a bundled help page as data under an asset
 * base URL, chosen by the default locale with English as the fallback. A URL extra loads that URL.
 * Help selection reads Locale.getDefault, so the locale is changed per case and restored after
 * each test.
 */
package com.zalribex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Captured when the test object is built, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private ShadowWebView open(Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtras(extras);
        // setup drives the activity through create, start and resume, so the WebView has loaded
        // before it is inspected.
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        return shadowOf((WebView) a.findViewById(R.id.webView));
    }

    private String helpPage(Locale l) {
        Locale.setDefault(l);
        Intent extras = new Intent().putExtra(Constants.BUNDLE_PATH, "tab_help.html").putExtra(Constants.BUNDLE_TITLE, "Help");
        ShadowWebView wv = open(extras);
        // The base URL is the same in every language, so the page's relative references resolve
        // under the Help asset folder.
        assertEquals("file:///android_asset/Help/", wv.getLastLoadDataWithBaseURL().baseUrl);
        return wv.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void helpIsShownInTheDeviceLanguageOrElseInEnglish() {
        assertTrue(helpPage(Locale.FRENCH).contains("<h1>Aide</h1>"));
        assertTrue(helpPage(new Locale("es")).contains("<h1>Ayuda</h1>"));
        // German has no help page of its own, so the English one is shown.
        assertTrue(helpPage(Locale.GERMAN).contains("<h1>Help</h1>"));
    }

    @Test
    public void aUrlExtraLoadsThatUrl() {
        ShadowWebView wv = open(new Intent().putExtra(Constants.BUNDLE_URL, "http://127.0.0.1:8642/terms").putExtra(Constants.BUNDLE_TITLE, "Terms"));
        assertEquals("http://127.0.0.1:8642/terms", wv.getLastLoadedUrl());
    }
}
