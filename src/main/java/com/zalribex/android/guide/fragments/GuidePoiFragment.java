/*
 * Shows one guide point of interest as tabs: a description tab and, when the POI has images, an
 * image tab. Action bar items toggle the POI as a favorite and return to the map. The POI is read
 * from the database by the id in the arguments when the activity is created. Favorite toggles are
 * saved and posted on the bus, and the map action finishes the activity with a result code.
 */
package com.zalribex.android.guide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.events.GuidePoiFavoritedEvent;
import com.zalribex.android.fragments.TabsFragment;
import com.zalribex.android.guide.activities.GuidePoisListActivity;
import com.zalribex.android.guide.model.GuidePoi;

public class GuidePoiFragment extends TabsFragment {

	/**
	 * Creates a new instance of {@link GuidePoiFragment}
	 * 
	 * @return the new instance
	 */
	public static GuidePoiFragment newInstance(Bundle args) {
		GuidePoiFragment f = new GuidePoiFragment();
		f.setArguments(args);
		return f;
	}

	/*
	 * Fields
	 */
	private GuidePoi gp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the favorite and map items are never shown.
		setHasOptionsMenu(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragment#onActivityCreated(android
	 * .os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// get poi from bundle
		gp = getDBHelper().getGuidePoi(
				getArguments().getInt(Constants.BUNDLE_POI_ID));

		// gp is set before super.onActivityCreated is called, and addTabs and the menu both read
		// it; a missing id makes getInt return 0. The menu is rebuilt so the favorite icon matches
		// the loaded POI.
		getSherlockActivity().invalidateOptionsMenu();

		super.onActivityCreated(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalribex.android.fragments.TabsFragment#addTabs()
	 */
	@Override
	public void addTabs() {
		// add first tab
		mTabManager.addTab(mTabHost.newTabSpec("sections").setIndicator(
				getString(R.string.guide_poi_tabs_Description)),
				GuidePoiSectionsFragment.class, getArguments());

		// add second tab
		if (getDBHelper().getGuidePoiImages(gp).size() > 0) {
			// The images tab is added only when the POI has at least one image; both tabs get the
			// same arguments, including the POI id.
			mTabManager.addTab(
					mTabHost.newTabSpec("images").setIndicator(
							getString(R.string.guide_poi_tabs_Images)),
					GuideImageGridFragment.class, getArguments());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalribex.android.fragments.TabsFragment#getView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View getView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters are not resolved against the
		// container.
		return inflater.inflate(R.layout.fragment_tabs, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragment#onCreateOptionsMenu(com.
	 * actionbarsherlock.view.Menu, com.actionbarsherlock.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The icon shows the off state while gp is not yet loaded.
		menu.add(Menu.NONE, R.id.action_bar_favorite, 0, null)
				.setIcon(
						gp != null && gp.getFavorite() ? R.drawable.ab_icon_favorite_on
								: R.drawable.ab_icon_favorite_off)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, R.id.action_bar_map, 0, null)
				.setIcon(R.drawable.ab_icon_about)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.actionbarsherlock.app.SherlockFragment#onOptionsItemSelected(
	 * com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_bar_favorite:
			// The flag is flipped and stored, and the menu is rebuilt so the icon follows; the
			// event carries the updated POI to bus subscribers.
			gp.setFavorite(!gp.getFavorite());
			getDBHelper().insertOrUpdateGuidePoi(gp);
			getSherlockActivity().invalidateOptionsMenu();

			// notify that the poi has been favorited/unfavorited
			MTBus.getInstance().post(new GuidePoiFavoritedEvent(gp));
			break;
		case R.id.action_bar_map:
			// result code asking the caller to show this poi on the map
			getSherlockActivity().setResult(GuidePoisListActivity.RESULT_DISPLAY_POI_ON_MAP,
					getSherlockActivity().getIntent());
			// The activity's own launch intent is returned as result data, so the caller gets back
			// the extras it sent; then the activity closes.
			getSherlockActivity().finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
