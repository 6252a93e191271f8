/*
 * Hosts a GuideImageViewerFragment built from the intent extras, and only on a fresh start.
 */
package com.zalribex.android.guide.activities;

import android.os.Bundle;

import com.actionbarsherlock.view.Window;
import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.guide.fragments.GuideImageViewerFragment;

public class GuideImageViewerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so the overlaying action bar is
		// requested ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			setPrincipalFragment(GuideImageViewerFragment
					.newInstance(getIntent().getExtras()));
		}
	}

}
