/*
 * Opens SynchronizationFragment as the main fragment with the intent extras on a fresh start, and
 * passes activity results on to it.
 */
package com.zalribex.android.journal.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.journal.fragments.SynchronizationFragment;

public class SynchronizationActivity extends BaseActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			this.setPrincipalFragment(SynchronizationFragment.newInstance(getIntent().getExtras()));
		}
	}

	/**
	 * The Facebook login answers the activity; its fragment is waiting for it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Called after the base handling so the current main fragment receives the same request
		// code, result code and data.
		getPrincipalFragment().onActivityResult(requestCode, resultCode, data);
	}
}
