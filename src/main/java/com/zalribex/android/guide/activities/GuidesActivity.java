/*
 * Hosts a GuidesFragment built from the intent extras. It is added only on a fresh start, while
 * recreation reuses the restored fragment.
 */
package com.zalribex.android.guide.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.guide.fragments.GuidesFragment;

public class GuidesActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			setPrincipalFragment(GuidesFragment.newInstance(getIntent()
					.getExtras()));
		}
	}
}
