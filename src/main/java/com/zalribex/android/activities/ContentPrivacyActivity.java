package com.zalribex.android.activities;

import android.os.Bundle;

import com.zalribex.android.journal.fragments.ContentPrivacyFragment;

public class ContentPrivacyActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras (BUNDLE_PRIVACY, and BUNDLE_JOURNAL as an int id) become the fragment's
		// arguments.
		if (savedInstanceState == null) {
			setPrincipalFragment(ContentPrivacyFragment.newInstance(getIntent().getExtras()));
		}
	}

}
