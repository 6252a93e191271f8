/*
 * Opens PhotoGridFragment as the main fragment, passing it the intent extras, on a fresh start
 * only.
 */
package com.zalribex.android.journal.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.journal.fragments.PhotoGridFragment;

public class PhotoGridActivity extends BaseActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			this.setPrincipalFragment(PhotoGridFragment.newInstance(getIntent().getExtras()));
		}
	}
	
}
