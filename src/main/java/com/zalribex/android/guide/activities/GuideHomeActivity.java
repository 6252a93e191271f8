/*
 * Shows the guide home screen in a GuideHomeFragment made from the intent extras. It is created
 * only when there is no saved state to restore.
 */
package com.zalribex.android.guide.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.guide.fragments.GuideHomeFragment;

public class GuideHomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			setPrincipalFragment(GuideHomeFragment.newInstance(getIntent()
					.getExtras()));
		}
	}

}
