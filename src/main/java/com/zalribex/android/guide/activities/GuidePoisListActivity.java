/*
 * Shows a guide's points of interest as a list or on a map, with an action bar button that swaps
 * between them. Both fragments come from the launching intent's extras and stay in fields, so a
 * swap reuses them. actualFragment records which one is shown and steers the button label, the
 * slide direction and the handling of POI results. The activity listens on MTBus from onCreate
 * until onDestroy.
 */
package com.zalribex.android.guide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.activities.BaseActivity;
import com.zalribex.android.events.GuideMapPoiSelectedEvent;
import com.zalribex.android.guide.fragments.GuideMapsForgeFragment;
import com.zalribex.android.guide.fragments.GuidePoisListFragment;
import com.squareup.otto.Subscribe;

public class GuidePoisListActivity extends BaseActivity {
	/**
	 * Result code that a launched screen returns to ask that the POI in its BUNDLE_POI_ID extra be
	 * shown on the map.
	 */
	public static final int RESULT_DISPLAY_POI_ON_MAP = 42;
	private static int LIST = 0;
	private static int MAP = 1;

	private GuidePoisListFragment listFragment = null;
	private GuideMapsForgeFragment mapFragment = null;
	/**
	 * Which fragment is shown, LIST or MAP; a recreated instance takes it from the restored fragment.
	 */
	private int actualFragment = LIST;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new LinearLayout(this));
		MTBus.getInstance().register(this);
		if (savedInstanceState == null) {
			// actualFragment starts as LIST on a new instance, so a fresh start opens the list.
			if (actualFragment == LIST) {
				setPrincipalFragment(listFragment = GuidePoisListFragment
						.newInstance(getIntent().getExtras()));
			} else {
				setPrincipalFragment(mapFragment = GuideMapsForgeFragment
						.newInstance(getIntent().getExtras()));
			}
		} else if (getPrincipalFragment() instanceof GuideMapsForgeFragment) {
			// A recreated screen takes back the fragment its manager restored.
			mapFragment = (GuideMapsForgeFragment) getPrincipalFragment();
			actualFragment = MAP;
		} else {
			// Any other restored fragment is taken to be the list, which leaves actualFragment at
			// LIST.
			listFragment = (GuidePoisListFragment) getPrincipalFragment();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The button names the view that is not on screen: Map while the list shows, List while
		// the map shows.
		menu.add(Menu.NONE, R.id.action_bar_map, 1,
				(actualFragment == MAP) ? R.string.guide_pois_List
						: R.string.guide_pois_Map).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = false;
		if (item.getItemId() == R.id.action_bar_map) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// animations have to be set before setFragment
			if (actualFragment == LIST) {
				ft.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				ft.setCustomAnimations(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			if (actualFragment == LIST) {
				setMapFragment(ft);
			} else {
				setListFragment(ft);
			}
			// Rebuilds the menu so that onCreateOptionsMenu flips the button label to match the
			// new actualFragment.
			invalidateOptionsMenu();
			ok = true;
		} else {
			ok = super.onOptionsItemSelected(item);
		}
		return ok;
	}

	/**
	 * Reuses an existing map fragment. commitAllowingStateLoss lets this also run from
	 * onActivityResult.
	 */
	public void setMapFragment(FragmentTransaction ft) {
		ft.remove(listFragment);
		if (mapFragment == null)
			mapFragment = GuideMapsForgeFragment.newInstance((getIntent()
					.getExtras()));
		ft.add(android.R.id.content, mapFragment);
		actualFragment = MAP;
		ft.commitAllowingStateLoss();
	}

	public void setListFragment(FragmentTransaction ft) {
		ft.remove(mapFragment);
		if (listFragment == null)
			listFragment = GuidePoisListFragment.newInstance((getIntent()
					.getExtras()));
		ft.add(android.R.id.content, listFragment);
		actualFragment = LIST;
		ft.commit();
	}

	@Subscribe
	public void onGuideMapPoiSelected(GuideMapPoiSelectedEvent event) {
		
	}

	/**
	 * From the list, the POI id goes where the map will read it: into the intent extras if no map
	 * exists yet, otherwise into the map's arguments. The map is then swapped in. From the map,
	 * the id is handed over directly.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_DISPLAY_POI_ON_MAP) {
			int guidePoiId = data.getExtras().getInt(Constants.BUNDLE_POI_ID);
			if (actualFragment == LIST) {
				if (mapFragment == null) {
					getIntent().putExtra(Constants.BUNDLE_POI_ID, guidePoiId);
				} else {
					mapFragment.getArguments().putInt(
							Constants.BUNDLE_POI_ID, guidePoiId);
				}
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				setMapFragment(ft);

			} else {
				mapFragment.onGuideMapPoiSelected(guidePoiId);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MTBus.getInstance().unregister(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
