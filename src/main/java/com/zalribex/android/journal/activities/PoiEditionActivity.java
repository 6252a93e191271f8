/*
 * Opens PoiEditionFragment as the main fragment with the intent extras on a fresh start, and
 * routes Back through the base class with the content container id.
 */
package com.zalribex.android.journal.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.journal.fragments.PoiEditionFragment;

public class PoiEditionActivity extends BaseActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			this.setPrincipalFragment(PoiEditionFragment.newInstance(getIntent().getExtras()));
		}
	}
	
    @Override
    public void onBackPressed() {
        super.onBackPressed(android.R.id.content);
    }

}
