/*
 * Hosts SubscribeFragment as the principal fragment, building it from the launch intent's extras
 * only on the first creation.
 */
package com.zalribex.android.activities;

import android.os.Bundle;

import com.zalribex.android.fragments.SubscribeFragment;

public class SubscribeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			setPrincipalFragment(SubscribeFragment.newInstance(getIntent().getExtras()));
		}
	}

}
