/*
 * Screen that shows a JournalEditionFragment built from the launching intent's extras.
 */
package com.zalribex.android.journal.activities;

import android.os.Bundle;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.journal.fragments.JournalEditionFragment;

public class JournalEditionActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            setPrincipalFragment(JournalEditionFragment.newInstance(this.getIntent().getExtras()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the base class variant that takes the content container id,
        // android.R.id.content.
        super.onBackPressed(android.R.id.content);
    }
}
