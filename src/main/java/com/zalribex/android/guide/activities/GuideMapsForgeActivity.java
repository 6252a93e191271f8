/*
 * Hosts the guide map in a GuideMapsForgeFragment made from the intent extras. It is created only
 * when no saved state exists, so recreation keeps the restored one.
 */
package com.zalribex.android.guide.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.guide.fragments.GuideMapsForgeFragment;

public class GuideMapsForgeActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			setPrincipalFragment(GuideMapsForgeFragment
					.newInstance(getIntent().getExtras()));
		}
	}

}
