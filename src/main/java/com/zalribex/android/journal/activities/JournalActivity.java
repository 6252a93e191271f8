/*
 * Screen that shows a JournalFragment built from the intent extras, sends the menu key and
 * activity results to that fragment, and hands back presses to the base class with the content
 * container id.
 */
package com.zalribex.android.journal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.journal.fragments.JournalFragment;

public class JournalActivity extends BaseActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            setPrincipalFragment(JournalFragment.newInstance(this.getIntent().getExtras()));
        }
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The cast relies on the principal fragment being the JournalFragment set in onCreate. The
        // menu key is consumed here, so the base class never sees it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // We hit the menu button, perform our action and consume the key event
            ((JournalFragment)getPrincipalFragment()).panelVisibility();

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(android.R.id.content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results are forwarded explicitly, so the principal fragment receives every
        // result this activity gets.
        getPrincipalFragment().onActivityResult(requestCode, resultCode, data);
    }
}
