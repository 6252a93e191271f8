/*
 * Screen that shows a DayDescriptionFragment built from the launching intent's extras.
 */
package com.zalribex.android.journal.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.journal.fragments.DayDescriptionFragment;

public class DayDescriptionActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is created only on first launch; a recreation with saved state skips this
        // step.
        if (savedInstanceState == null) {
            setPrincipalFragment(DayDescriptionFragment.newInstance(this.getIntent().getExtras()));
        }
    }
}
