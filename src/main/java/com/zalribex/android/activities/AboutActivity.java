/*
 * Shows the about screen with the version name read from the package manager; if the lookup
 * throws, the version text is left as the layout has it.
 */
package com.zalribex.android.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zalribex.android.R;

/**
 * What the app is, and its version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getSupportActionBar().setTitle(R.string.tabs_About);

		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.textViewVersion)).setText(getString(R.string.about_Version, version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
