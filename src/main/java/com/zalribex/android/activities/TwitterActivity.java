package com.zalribex.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Twitter's authorization page, opened on the "auth_url" extra. When Twitter sends the browser
 * back to the callback URL, the screen returns RESULT_OK with its "oauth_verifier".
 */
public class TwitterActivity extends BaseActivity {

	private static final String CALLBACK_URL = "myapp://oauth";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK_URL)) {
					Intent result = new Intent();
					result.putExtra("oauth_verifier", Uri.parse(url).getQueryParameter("oauth_verifier"));
					setResult(RESULT_OK, result);
					finish();
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("auth_url"));
	}
}
