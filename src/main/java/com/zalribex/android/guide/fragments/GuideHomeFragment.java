/*
 * Shows a downloaded guide's home as a list whose rows are section headers, categories and places.
 * The guide is loaded from the database by the id in the arguments, and GuidePoiTypeTask is
 * started. The rows arrive later as a GuidePoiTypeRetrievedEvent through the bus that BaseFragment
 * registers with. Taps open the category's place list or the place's page. The menu removes the
 * guide after a confirmation, and a matching GuideRemovedEvent closes the screen.
 */
package com.zalribex.android.guide.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.otto.Subscribe;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.events.GuidePoiTypeRetrievedEvent;
import com.zalribex.android.events.GuideRemovedEvent;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.guide.activities.GuidePoiActivity;
import com.zalribex.android.guide.activities.GuidePoisListActivity;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideContent;
import com.zalribex.android.guide.model.GuidePoi;
import com.zalribex.android.guide.tasks.GuidePoiTypeTask;
import com.zalribex.android.guide.tasks.GuideRemoveTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded guide's home: the categories that have places, with their counts, and the places
 * to read. A category opens its places, a place opens its page; the menu removes the guide.
 */
public class GuideHomeFragment extends BaseFragment {

	private Guide guide;
	private ListView lvHome;
	/**
	 * Shared by the adapter and the click handler. It holds CharSequence headers, GuidePoiType
	 * categories and GuidePoi places, and is empty until the event arrives.
	 */
	private final List<Object> items = new ArrayList<Object>();

	public static GuideHomeFragment newInstance(Bundle args) {
		GuideHomeFragment f = new GuideHomeFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_guide_home, null);
		lvHome = (ListView) v.findViewById(R.id.listViewGuideHome);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The id comes from the arguments that newInstance sets; if BUNDLE_GUIDE_ID is missing,
		// getInt gives 0.
		guide = getDBHelper().getGuide(getArguments().getInt(Constants.BUNDLE_GUIDE_ID));
		setActionBarTitle(guide.getName());

		lvHome.setAdapter(new GuideHomeAdapter());
		lvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows never reach here because isEnabled makes them unclickable; any other
				// kind of row is ignored.
				Object item = items.get(position);
				if (item instanceof GuidePoi.GuidePoiType) {
					Intent i = new Intent(getActivity(), GuidePoisListActivity.class);
					i.putExtra(Constants.BUNDLE_GUIDE_ID, guide.getId());
					i.putExtra(Constants.BUNDLE_CATEGORY_ID, ((GuidePoi.GuidePoiType) item).getGuidePoiType());
					startActivity(i);
				} else if (item instanceof GuidePoi) {
					Intent i = new Intent(getActivity(), GuidePoiActivity.class);
					i.putExtra(Constants.BUNDLE_GUIDE_ID, guide.getId());
					i.putExtra(Constants.BUNDLE_POI_ID, ((GuidePoi) item).getId());
					startActivity(i);
				}
			}
		});

		// Runs each time the activity is created; its rows reach onGuidePoiTypeRetrieved.
		new GuidePoiTypeTask(getActivity(), guide).execute();
	}

	@Subscribe
	public void onGuidePoiTypeRetrieved(GuidePoiTypeRetrievedEvent e) {
		// The list is replaced rather than appended to, so a repeated event does not duplicate
		// rows.
		items.clear();
		items.addAll(e.getObjects());
		((BaseAdapter) lvHome.getAdapter()).notifyDataSetChanged();
	}

	@Subscribe
	public void onGuideRemoved(GuideRemovedEvent e) {
		// The fragment is registered from onCreate, so the event can come before guide is loaded;
		// hence the null check. Only the removal of this same guide closes the screen.
		if (guide != null && guide.equals(e.getGuide())) {
			getActivity().finish();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.add(Menu.NONE, R.id.action_bar_delete, 0, R.string.guide_home_Remove).setIcon(R.drawable.ab_icon_delete)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_bar_delete) {
			Utils.createDialog(getActivity(), R.string.guide_home_Remove, R.string.guide_home_RemoveConfirmation)
					.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The screen is not closed here; that waits for the GuideRemovedEvent.
							new GuideRemoveTask(getActivity(), guide).execute();
						}
					}).setNegativeButton(R.string.common_Cancel, null).create().show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes the count shown beside a category from the guide's content; a type without a case here
	 * shows 0.
	 */
	private int getCount(GuidePoi.GuidePoiType type) {
		GuideContent c = guide.getContent();
		switch (type) {
		case SEE:
			return c.getNbPoisTypeSee();
		case DO:
			return c.getNbPoisTypeDo();
		case EAT:
			return c.getNbPoisTypeEat();
		case DRINK:
			return c.getNbPoisTypeDrink();
		case BUY:
			return c.getNbPoisTypeBuy();
		case SLEEP:
			return c.getNbPoisTypeSleep();
		default:
			return 0;
		}
	}

	/**
	 * Rows of three kinds, as GuidePoiTypeTask lists them: a header (text), a category, a place.
	 */
	private class GuideHomeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers are plain text rows and cannot be tapped.
			return !(items.get(position) instanceof CharSequence);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = items.get(position);
			if (item instanceof CharSequence) {
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_section_title, parent, false);
				((TextView) v.findViewById(R.id.textViewBold)).setText((CharSequence) item);
				return v;
			}
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_guide_home, parent, false);
			ImageView iv = (ImageView) v.findViewById(R.id.imageViewIcon);
			TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
			TextView tvCount = (TextView) v.findViewById(R.id.textViewCount);
			if (item instanceof GuidePoi.GuidePoiType) {
				GuidePoi.GuidePoiType type = (GuidePoi.GuidePoiType) item;
				iv.setImageResource(type.getDrawable());
				tvTitle.setText(type.getLocalName());
				// The qualifier is needed: inside the adapter, the name getCount refers to its own
				// no-argument getCount, which hides the fragment's method.
				tvCount.setText(String.valueOf(GuideHomeFragment.this.getCount(type)));
			} else {
				// Places have no icon, so the icon view is hidden; the count view keeps whatever
				// the layout gives it.
				iv.setVisibility(View.GONE);
				tvTitle.setText(((GuidePoi) item).getTitle());
			}
			return v;
		}
	}
}
