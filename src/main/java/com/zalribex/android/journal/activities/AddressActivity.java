/*
 * Screen that shows an AddressFragment built from the launching intent's extras.
 */
package com.zalribex.android.journal.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.journal.fragments.AddressFragment;

public class AddressActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The fragment is added only on first creation, not when the activity is recreated with
		// saved state.
		if (savedInstanceState == null) {
			setPrincipalFragment(AddressFragment.newInstance(this.getIntent().getExtras()));
		}
	}
}
