/*
 * Hosts a GuideSettingsFragment made from the intent extras. It is created only when there is no
 * saved state, so recreation keeps the restored one.
 */
package com.zalribex.android.guide.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.guide.fragments.GuideSettingsFragment;

public class GuideSettingsActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			setPrincipalFragment(GuideSettingsFragment
					.newInstance(getIntent().getExtras()));
		}
	}

}
