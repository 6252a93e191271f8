/*
 * Shows the journals screen as a JournalsFragment built from the extras of the intent that started
 * the activity.
 */
package com.zalribex.android.journal.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.journal.fragments.JournalsFragment;

public class JournalsActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when the activity is being recreated from saved state.
        if (savedInstanceState == null) {
            setPrincipalFragment(JournalsFragment.newInstance(this.getIntent().getExtras()));
        }
    }
}
