/*
 * Opens PhotoViewerFragment as the main fragment with the intent extras, under an overlaid action
 * bar.
 */
package com.zalribex.android.journal.activities;

import android.os.Bundle;
import android.view.Window;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.journal.fragments.PhotoViewerFragment;

public class PhotoViewerActivity extends BaseActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, since window features must be requested before any
		// content is set.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    	super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			this.setPrincipalFragment(PhotoViewerFragment.newInstance(getIntent().getExtras()));
		}
	}
	
}
