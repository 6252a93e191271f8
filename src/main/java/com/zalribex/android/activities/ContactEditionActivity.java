/*
 * Hosts ContactEditionFragment, built from the intent's extras; after a restore the fragment
 * manager's own restored fragment is kept.
 */
package com.zalribex.android.activities;

import android.os.Bundle;

import com.zalribex.android.fragments.ContactEditionFragment;

public class ContactEditionActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			setPrincipalFragment(ContactEditionFragment.newInstance(getIntent().getExtras()));
		}
	}

}
