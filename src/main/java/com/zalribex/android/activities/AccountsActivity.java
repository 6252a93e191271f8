/*
 * Hosts AccountsFragment, built from the intent's extras, and passes every activity result on to
 * whichever fragment is in the content view.
 */
package com.zalribex.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zalribex.android.fragments.AccountsFragment;

public class AccountsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on a first creation: after a restore the fragment manager brings the fragment back
		// itself.
		if (savedInstanceState == null) {
			setPrincipalFragment(AccountsFragment.newInstance(getIntent().getExtras()));
		}
	}

	/**
	 * The Facebook login answers the activity; its fragment is waiting for it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getPrincipalFragment().onActivityResult(requestCode, resultCode, data);
	}
}
