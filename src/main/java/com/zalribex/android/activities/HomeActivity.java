/*
 * Puts HomeFragment on screen as the principal fragment, with the launch intent's extras as its
 * arguments.
 */
package com.zalribex.android.activities;

import android.os.Bundle;

import com.zalribex.android.fragments.HomeFragment;

/**
 * The launcher: the home screen.
 */
public class HomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved state means the activity is being recreated, so the fragment is created only on
		// the first start.
		if (savedInstanceState == null) {
			setPrincipalFragment(HomeFragment.newInstance(getIntent().getExtras()));
		}
	}
}
