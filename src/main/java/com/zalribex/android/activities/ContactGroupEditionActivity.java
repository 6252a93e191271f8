/*
 * Hosts ContactGroupEditionFragment, built from the intent's extras, and adds it only when the
 * activity is not being restored.
 */
package com.zalribex.android.activities;

import android.os.Bundle;

import com.zalribex.android.fragments.ContactGroupEditionFragment;

public class ContactGroupEditionActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			setPrincipalFragment(ContactGroupEditionFragment.newInstance(getIntent().getExtras()));
		}
	}

}
