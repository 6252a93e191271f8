/*
 * Sets up the guides screen as two tabs that both host GuidesListFragment and differ only in the
 * BUNDLE_MY_GUIDES flag in their arguments. addTabs registers them with the tab manager, and
 * getView supplies the fragment_tabs layout.
 */
package com.zalribex.android.guide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.fragments.TabsFragment;

/**
 * The guides' catalogue in two tabs: all guides of the guides language, and the downloaded ones.
 */
public class GuidesFragment extends TabsFragment {

	public static GuidesFragment newInstance(Bundle args) {
		GuidesFragment f = new GuidesFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void addTabs() {
		mTabManager.addTab(mTabHost.newTabSpec("all").setIndicator(getString(R.string.guides_tabs_All)),
				GuidesListFragment.class, new Bundle());

		// Only the second tab gets the flag; the first receives an empty Bundle.
		Bundle mine = new Bundle();
		mine.putBoolean(Constants.BUNDLE_MY_GUIDES, true);
		mTabManager.addTab(mTabHost.newTabSpec("mine").setIndicator(getString(R.string.guides_tabs_Mine)),
				GuidesListFragment.class, mine);
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabs, null);
	}
}
