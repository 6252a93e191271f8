/*
 * Lists the points of interest of one guide category, each row showing a title, a category icon, a
 * distance and a swipeable image gallery. Loading starts in onActivityCreated with a background
 * task, and onGuidePoiRetrived then builds the adapter. The adapter keeps the full POI list plus a
 * filtered, sorted copy, driven by the selected languages, the favorite filter and the current
 * comparator. Distances come either from a single GPS fix, after which location updates stop, or
 * from a reference POI chosen in settings, which then takes precedence over GPS. Bus events from
 * other screens change the languages, the favorites and the distance reference, and the action bar
 * list picks the sort order.
 */
package com.zalribex.android.guide.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.GuideUtils;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.adapters.GuideImagePagerAdapter;
import com.zalribex.android.events.GuidePoiDistanceFromChanged;
import com.zalribex.android.events.GuidePoiFavoritedEvent;
import com.zalribex.android.events.GuidePoiLangChangedEvent;
import com.zalribex.android.events.GuidePoiRetrievedEvent;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.guide.activities.GuideMapsForgeActivity;
import com.zalribex.android.guide.activities.GuidePoiActivity;
import com.zalribex.android.guide.activities.GuideSettingsActivity;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideImage;
import com.zalribex.android.guide.model.GuidePoi;
import com.zalribex.android.guide.tasks.GuidePoiTask;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.location.GPSManager;
import com.zalribex.android.view.ListViewPager;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GuidePoisListFragment extends BaseFragment implements GPSManager.GPSListener {

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView tvTitle;
		public TextView tvLocation;
		public ImageView ivCategory;
		public ImageView ivFlag;
		public ViewPager vp;
		public CirclePageIndicator cpi;
	}

	/**
	 * guidePois holds every POI handed to the adapter, while items is the subset actually shown.
	 * Distances are written into the shared GuidePoi objects, so both lists see them.
	 */
	private class GuidePoiAdapter extends BaseAdapter {

		private List<GuidePoi> guidePois;
		private List<GuidePoi> items;
		private Guide guide;
		private Comparator<GuidePoi> comparator = GuidePoi.ImportanceComparator;
		private LayoutInflater inflater;
		private List<String> langs;
		/**
		 * Reference POI for distances. Null means distances are measured from the user's location.
		 * While it is set, GPS fixes are ignored.
		 */
		private GuidePoi guidePoi;
		private boolean favorite = false;

		/**
		 * Rebuilds items from guidePois. A POI is kept when its language is selected and, if the
		 * favorite filter is on, when it is a favorite. For example, with langs [fr] and the
		 * filter on, an fr favorite stays, while an en favorite or a non-favorite fr POI drops
		 * out.
		 */
		private void refresh() {

			items.clear();
			for (GuidePoi gp : guidePois) {
				if (langs.contains(gp.getLang()) && (!favorite || (favorite && gp.getFavorite()))) {
					items.add(gp);
				}
			}
			order();
		}

		/**
		 * Sorts in place and notifies the list, so every path that changes items or the comparator
		 * ends here.
		 */
		private void order() {
			Collections.sort(items, comparator);
			notifyDataSetChanged();
		}

		/**
		 * The filtered list is built right away, before the adapter is attached to the ListView.
		 */
		public GuidePoiAdapter(List<GuidePoi> guidePois, List<String> langs, Guide guide) {
			this.guidePois = guidePois;
			this.items = new ArrayList<GuidePoi>();
			this.guide = guide;
			this.langs = langs;
			refresh();
			inflater = LayoutInflater.from(getActivity());
		}

		public void setOrder(Comparator<GuidePoi> guidePoiComparator) {
			comparator = guidePoiComparator;
			order();
		}

		/**
		 * Does nothing when no fix is known or when a reference POI is active, so a late GPS fix
		 * never overwrites POI-based distances.
		 */
		public void setDistanceFromLocation(Location loc) {
			if (loc == null || guidePoi != null) {
				return;
			}
			for (GuidePoi gp : guidePois) {
				gp.setDistanceFromPoi(Utils.distanceBetween(gp.getLatitude(), gp.getLongitude(), loc.getLatitude(),
						loc.getLongitude()));
			}
			refresh();
		}

		/**
		 * Records the reference first. This turns later setDistanceFromLocation calls into no-ops
		 * and switches the row text to the from-POI wording.
		 */
		public void setDistanceFromPoi(GuidePoi guidePoi) {
			this.guidePoi = guidePoi;
			for (GuidePoi gp : guidePois) {
				gp.setDistanceFromPoi(Utils.distanceBetween(gp.getLatitude(), gp.getLongitude(), guidePoi.getLatitude(),
						guidePoi.getLongitude()));
			}
			refresh();
		}

		/**
		 * Clears the reference so the next setDistanceFromLocation call is applied. Distances
		 * already stored stay until then.
		 */
		public void activeUserLocation() {
			guidePoi = null;
		}

		public void toggleFavorite() {
			favorite = !favorite;
			refresh();
		}

		/**
		 * Swaps in the event's copy of the POI, matched through indexOf and so through equals. The
		 * list is re-filtered only while the favorite filter is on, because otherwise the favorite
		 * flag does not decide which rows are shown.
		 */
		public void refreshFavorite(GuidePoi gp) {
			int index = guidePois.indexOf(gp);
			if (index != -1) {
				guidePois.set(index, gp);
			}
			if (favorite) {
				refresh();
			}
		}

		public void refreshLangs(List<String> langs) {
			this.langs = langs;
			refresh();
		}

		public boolean isFavoriteDisplayed() {
			return favorite;
		}

		@Override
        public int getCount() {
	        return items == null ? 0 : items.size();
        }

		@Override
        public Object getItem(int position) {
	        return items.get(position);
        }

		@Override
        public long getItemId(int position) {
	        // Row ids are positions, so they change whenever filtering or sorting reorders items.
	        return position;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_guide_poi, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				holder.tvLocation = (TextView) convertView.findViewById(R.id.textViewLocation);
				holder.ivCategory = (ImageView) convertView.findViewById(R.id.imageViewCategory);
				holder.ivFlag = (ImageView) convertView.findViewById(R.id.imageViewFlag);
				holder.vp = (ViewPager) convertView.findViewById(R.id.viewPager);
				holder.cpi = (CirclePageIndicator) convertView.findViewById(R.id.indicator);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GuidePoi gp = items.get(position);
			holder.tvTitle.setText(gp.getTitle());
			// -1 marks a POI with no distance computed yet, and that row shows empty location
			// text.
			if (gp.getDistanceFromPoi() != -1) {
				if (guidePoi == null) {
					holder.tvLocation.setText(getString(R.string.guide_poi_FromCurrentLocation,
							Utils.getDistanceInKilometers(getActivity(), gp.getDistanceFromPoi())));
				} else {
					holder.tvLocation.setText(getString(R.string.guide_poi_FromPoi,
							Utils.getDistanceInKilometers(getActivity(), gp.getDistanceFromPoi()), guidePoi.getTitle()));
				}
			} else {
				holder.tvLocation.setText("");
			}
			holder.ivCategory.setImageResource(Poi.Category.fromValue(gp.getTypeId().getGuidePoiType()).getDrawable());
			ArrayList<GuideImage> images = gp.getGallery();
			// The gallery is read from the database once per POI and cached on it, so later binds
			// of the same POI reuse it.
			if (images == null) {
				images = getDBHelper().getGuidePoiImages(gp);

				gp.setGallery(images);
			}
			// A recycled row keeps its pager adapter and only receives new data, instead of
			// getting a new adapter on each bind.
			if (holder.vp.getAdapter() == null) {
				holder.vp.setAdapter(new GuideImagePagerAdapter(getActivity(), images, guide, gp, convertView, parent));
			} else {
				((GuideImagePagerAdapter) holder.vp.getAdapter()).refreshData(images, guide, gp);
			}

			holder.cpi.setViewPager(holder.vp);
			// With no images, the pager and the dots are both hidden. With one or two images, the
			// pager shows without dots. With three or more, both show.
			if (images == null || images.size() == 0) {
				holder.vp.setVisibility(View.GONE);
				holder.cpi.setVisibility(View.GONE);
			} else if (images.size() <= 2) {
				holder.vp.setVisibility(View.VISIBLE);
				holder.cpi.setVisibility(View.GONE);
			} else {
				holder.vp.setVisibility(View.VISIBLE);
				holder.cpi.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * The arguments must carry BUNDLE_GUIDE_ID and BUNDLE_CATEGORY_ID, which are read in
	 * onActivityCreated.
	 */
	public static GuidePoisListFragment newInstance(Bundle args) {
		GuidePoisListFragment f = new GuidePoisListFragment();
		f.setArguments(args);
		return f;
	}

	private ListViewPager lvPois;
	private Guide guide;
	/**
	 * Last GPS fix. It is kept so distances can be applied when the POIs arrive or when the user
	 * switches back to their own position.
	 */
	private Location loc = null;
	private GuidePoi.GuidePoiType guidePoiType;
	private GuidePoiAdapter adapter;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// lvPois was set in onCreateView, which runs before this callback, so the list is ready
		// for the empty view and the click listener.
		guide = getDBHelper().getGuide(getArguments().getInt(Constants.BUNDLE_GUIDE_ID));
		guidePoiType = GuidePoi.GuidePoiType.fromValue(getArguments().getInt(Constants.BUNDLE_CATEGORY_ID));
		setActionBarTitle(guide.getName());

		Utils.setEmptyView(getActivity(), lvPois, R.string.guide_pois_WaitMessage);

		// The adapter is only created in onGuidePoiRetrived, so it stays null until then and every
		// user of it checks for null.
		new GuidePoiTask(getActivity(), guide, guidePoiType).execute();

		lvPois.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), GuidePoiActivity.class);
				// Positions index the filtered, sorted items, so the POI is taken from the adapter
				// rather than from a raw list.
				intent.putExtra(Constants.BUNDLE_POI_ID, ((GuidePoi) adapter.getItem(position)).getId());
				intent.putExtra(Constants.BUNDLE_GUIDE_ID, guide.getId());
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_guide_pois_list, null);

		lvPois = (ListViewPager) v.findViewById(R.id.listViewPois);
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The favorite icon mirrors the adapter's filter state. invalidateOptionsMenu after a
		// toggle re-runs this method to swap the icon.
		menu.add(Menu.NONE, R.id.action_bar_favorite, 0, null)
				.setIcon(
						(adapter != null && adapter.isFavoriteDisplayed() ? R.drawable.ab_icon_favorite_on
								: R.drawable.ab_icon_favorite_off)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, R.id.action_bar_edit, 2, R.string.guide_pois_settings_Title)
				.setIcon(R.drawable.ab_icon_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Sort and favorite actions need the adapter, so they do nothing before the POIs have
		// loaded. The map and settings actions need only the guide and the category.
		if (adapter != null) {
			switch (item.getItemId()) {
			case R.id.action_bar_favorite:
				adapter.toggleFavorite();
				getSherlockActivity().invalidateOptionsMenu();
				break;
			case R.id.action_bar_sort_alphabetically:
				adapter.setOrder(GuidePoi.AlphabeticComparator);
				break;
			case R.id.action_bar_sort_importance:
				adapter.setOrder(GuidePoi.ImportanceComparator);
				break;
			case R.id.action_bar_sort_distance:
				adapter.setOrder(GuidePoi.DistanceComparator);
				break;
			}
		}
		if (item.getItemId() == R.id.action_bar_map) {
			Intent intent = new Intent(getActivity(), GuideMapsForgeActivity.class);
			intent.putExtra(Constants.BUNDLE_GUIDE_ID, guide.getId());
			intent.putExtra(Constants.BUNDLE_CATEGORY_ID, guidePoiType.getGuidePoiType());
			startActivity(intent);
		} else if (item.getItemId() == R.id.action_bar_edit) {
			Intent intent = new Intent(getActivity(), GuideSettingsActivity.class);
			intent.putExtra(Constants.BUNDLE_GUIDE_ID, guide.getId());
			intent.putExtra(Constants.BUNDLE_CATEGORY_ID, guidePoiType.getGuidePoiType());
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Location is requested on every resume. It is stopped again after the first accurate fix
		// or on pause.
		GPSManager.getInstance().addObserver(this);
		GPSManager.getInstance().startReceiveLocation(getActivity());
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Spinner positions 0, 1 and 2 follow this array's order (importance, distance,
		// alphabetical), which the switch below relies on.
		CharSequence sortName[] = new CharSequence[] { getString(R.string.guide_pois_sorting_Importance),
				getString(R.string.guide_pois_sorting_Distance), getString(R.string.guide_pois_sorting_Alphabetics) };
		final ArrayAdapter<CharSequence> mActionBarList = new ArrayAdapter<CharSequence>(getActivity(),
				R.layout.sherlock_spinner_item, sortName);
		mActionBarList.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setListNavigationCallbacks(mActionBarList, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {

				if (adapter != null) {
					switch (itemPosition) {
					case 0:
						adapter.setOrder(GuidePoi.ImportanceComparator);
						break;
					case 1:
						adapter.setOrder(GuidePoi.DistanceComparator);
						break;
					case 2:
						adapter.setOrder(GuidePoi.AlphabeticComparator);
						break;
					}
				}

				// Returns true even before the adapter exists, so the selection counts as handled
				// either way.
				return true;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		GPSManager.getInstance().stopReceiveLocation();
		GPSManager.getInstance().removeObserver(this);
		// List navigation is enabled in onResume, so it is set back to standard when the fragment
		// leaves the screen.
		getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Subscribe
	public void onGuidePoiFavorited(GuidePoiFavoritedEvent event) {
		// Events that arrive before the POIs load are dropped, since the adapter does not exist
		// yet.
		if (adapter != null) {
			adapter.refreshFavorite(event.getGuidePoi());
		}
	}

	@Subscribe
	public void onGuidePoiLangChanged(GuidePoiLangChangedEvent event) {
		if (adapter != null) {
			adapter.refreshLangs(event.getLangs());
		}
	}

	@Subscribe
	public void onGuidePoiDistanceFromChanged(GuidePoiDistanceFromChanged event) {
		if (adapter != null) {
			GuidePoi gp = event.getGuidePoi();
			// A null POI means the user chose their own position. The reference is cleared before
			// loc is applied, because otherwise setDistanceFromLocation would return early.
			// Without a stored fix, the previous distances remain.
			if (gp == null) {
				adapter.activeUserLocation();
				if (loc != null) {
					adapter.setDistanceFromLocation(loc);
				}
			} else if (gp != null) {
				adapter.setDistanceFromPoi(event.getGuidePoi());
			}
		}
	}

	@Subscribe
	public void onGuidePoiRetrived(GuidePoiRetrievedEvent event) {
		List<GuidePoi> gps = event.getPois();

		// With no saved languages, the first view shows every language of the guide's content.
		List<String> langs = GuideUtils.getSavedLangs(guide, getActivity());
		String distanceFrom = GuideUtils.getDistanceFrom(guide, getActivity());

		if (langs.size() == 0) {
			langs.addAll(getDBHelper().getLangs(guide.getContent()));
		}
		adapter = new GuidePoiAdapter(gps, langs, guide);
		lvPois.setAdapter(adapter);
		// A fix that came before the POIs is kept in loc, as GPS has stopped since.
		adapter.setDistanceFromLocation(loc);
		// distanceFrom holds either the user-position marker or a POI id. The POI pass runs after
		// the GPS pass, so a saved reference POI takes precedence.
		if (!distanceFrom.equals("distance_from_user_position")) {
			for (GuidePoi gp : gps) {
				if (gp.getPoiId().equals(distanceFrom)) {
					adapter.setDistanceFromPoi(gp);
				}
			}
		}
	}

	public void onNewTrackPoint(TrackPoint point) {

	}

	/**
	 * Handles one fix only: it stores the fix, updates the distances, then stops GPS and
	 * unregisters. The work is posted to the UI thread because it touches the adapter, and it is
	 * skipped when the fragment has no activity.
	 */
	@Override
	public void receiveMoreAccurateLocation(final Location location) {

		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loc = location;
					if (adapter != null) {
						adapter.setDistanceFromLocation(location);
					}
					GPSManager.getInstance().stopReceiveLocation();
					GPSManager.getInstance().removeObserver(GuidePoisListFragment.this);
				}
			});
		}
	}
}
