package com.zalribex.android.activities;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zalribex.android.fragments.BaseFragment;

/**
 * The screens' activity: it shows one principal fragment in its content view.
 */
public class BaseActivity extends SherlockFragmentActivity {

	public void setPrincipalFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	public Fragment getPrincipalFragment() {
		return getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * Back goes to the fragment shown in containerId first; the activity handles it when the
	 * fragment does not.
	 */
	public void onBackPressed(int containerId) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
		if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
