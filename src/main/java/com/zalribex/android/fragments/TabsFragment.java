package com.zalribex.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * A screen of tabs, each showing a fragment. The layout that getView gives holds a TabHost with
 * the ids android:id/tabhost, tabs and tabcontent; the tabs' fragments are shown in tabcontent.
 * Subclasses add their tabs in addTabs, called from onActivityCreated.
 */
public abstract class TabsFragment extends BaseFragment {

	protected TabHost mTabHost;
	protected TabManager mTabManager;

	public abstract void addTabs();

	public abstract View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = getView(inflater, container, savedInstanceState);
		mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabManager = new TabManager(getActivity(), mTabHost, android.R.id.tabcontent);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addTabs();
	}

	/**
	 * Shows the fragment of the chosen tab and hides the others; a fragment is made the first
	 * time its tab is chosen and kept, with its views, afterwards.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {
		private final FragmentActivity activity;
		private final TabHost tabHost;
		private final int containerId;
		private final HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
		private TabInfo lastTab;

		private static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			private Fragment fragment;

			TabInfo(String tag, Class<?> clss, Bundle args) {
				this.tag = tag;
				this.clss = clss;
				this.args = args;
			}
		}

		public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
			this.activity = activity;
			this.tabHost = tabHost;
			this.containerId = containerId;
			tabHost.setOnTabChangedListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			final Context context = activity;
			// The tab's own content is an empty view: the fragment is shown beside it.
			tabSpec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					View v = new View(context);
					v.setMinimumWidth(0);
					v.setMinimumHeight(0);
					return v;
				}
			});
			String tag = tabSpec.getTag();
			TabInfo info = new TabInfo(tag, clss, args);
			// A fragment kept from an earlier instance of the screen is hidden until chosen.
			info.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
			if (info.fragment != null && !info.fragment.isHidden()) {
				activity.getSupportFragmentManager().beginTransaction().hide(info.fragment).commit();
			}
			tabs.put(tag, info);
			tabHost.addTab(tabSpec);
		}

		@Override
		public void onTabChanged(String tabId) {
			TabInfo newTab = tabs.get(tabId);
			if (newTab == null || lastTab == newTab)
				return;
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			if (lastTab != null && lastTab.fragment != null) {
				ft.hide(lastTab.fragment);
			}
			if (newTab.fragment == null) {
				newTab.fragment = Fragment.instantiate(activity, newTab.clss.getName(), newTab.args);
				ft.add(containerId, newTab.fragment, newTab.tag);
			} else {
				ft.show(newTab.fragment);
			}
			lastTab = newTab;
			ft.commit();
		}
	}
}
