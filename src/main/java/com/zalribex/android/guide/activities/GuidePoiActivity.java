/*
 * Hosts a GuidePoiFragment built from the intent extras. The fragment is created only on a fresh
 * start, and recreation reuses the restored one.
 */
package com.zalribex.android.guide.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.guide.fragments.GuidePoiFragment;

public class GuidePoiActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			setPrincipalFragment(GuidePoiFragment.newInstance(getIntent().getExtras()));
		}
	}

}
