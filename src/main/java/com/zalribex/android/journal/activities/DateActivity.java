/*
 * Screen that shows a DateFragment built from the launching intent's extras.
 */
package com.zalribex.android.journal.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.journal.fragments.DateFragment;

public class DateActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh fragment is set only when there is no saved state, so recreation does not add a
        // second one.
        if (savedInstanceState == null) {
            setPrincipalFragment(DateFragment.newInstance(this.getIntent().getExtras()));
        }
    }
}
