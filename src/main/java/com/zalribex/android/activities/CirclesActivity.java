/*
 * Hosts CirclesFragment, built from the intent's extras, adding it only on a first creation.
 */
package com.zalribex.android.activities;

import android.os.Bundle;

import com.zalribex.android.fragments.CirclesFragment;

public class CirclesActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			setPrincipalFragment(CirclesFragment.newInstance(getIntent().getExtras()));
		}
	}

}
