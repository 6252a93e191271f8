/*
 * Hosts a GuideDescriptionFragment built from the launching intent's extras. The fragment is
 * created only on a fresh start, so recreation keeps the restored one.
 */
package com.zalribex.android.guide.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.guide.fragments.GuideDescriptionFragment;

public class GuideDescriptionActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			setPrincipalFragment(GuideDescriptionFragment
					.newInstance(getIntent().getExtras()));
		}
	}

}
