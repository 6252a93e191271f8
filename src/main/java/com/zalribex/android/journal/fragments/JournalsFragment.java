/*
 * Shows the user's journals as a list in which each row has a thumbnail, title, month and year,
 * description, type, and counts of days, places and photos. onCreateView inflates the list and
 * wires row taps, onActivityCreated sets its empty message, and onResume either creates the
 * adapter or reloads it from the database, so changes made in other screens appear on return.
 * Tapping a row opens JournalActivity with that Journal, the plus action opens
 * JournalEditionActivity, and tapping a thumbnail opens PhotoGridActivity flagged to pick the main
 * photo.
 */
package com.zalribex.android.journal.fragments;

import android.content.Context;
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
import com.zalribex.android.Constants;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.activities.JournalActivity;
import com.zalribex.android.journal.activities.JournalEditionActivity;
import com.zalribex.android.journal.activities.PhotoGridActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JournalsFragment extends BaseFragment {

	/**
	 * Request code passed when launching the edition screen from the plus action; the list itself
	 * is refreshed by onResume.
	 */
	private final int RESULT_JOURNAL_EDITION = 10;

	private ListJournalAdapter adapter;
	private ListView lvTrips;

	/**
	 * Returns a new instance of {@link JournalsFragment}.
	 *
	 * @param args
	 *            Optional params.
	 * @return {@link JournalsFragment}
	 */
	public static JournalsFragment newInstance(Bundle args) {
		JournalsFragment f = new JournalsFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so lvTrips is already assigned; the title and body strings are
		// joined by a newline into one empty-list message.
		Utils.setEmptyView(getActivity(), lvTrips, getString(R.string.trips_emptyMessage_Title) + "\n" + getString(R.string.trips_emptyMessage_Body));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_journals, null);

		lvTrips = (ListView) v.findViewById(R.id.listViewTrips);
		lvTrips.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), JournalActivity.class);
				// The clicked position indexes the adapter's journal list directly; the cast is
				// needed because getItem returns Object.
				i.putExtra(Constants.BUNDLE_JOURNAL, (Journal) adapter.getItem(position));
				startActivity(i);
			}

		});

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.add(0, R.id.action_bar_add, 0, null)
				.setIcon(R.drawable.ab_icon_plus)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.action_bar_add) {
			Intent i = new Intent(getActivity(), JournalEditionActivity.class);
			startActivityForResult(i, RESULT_JOURNAL_EDITION);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();

		// On the first resume there is no adapter yet, and its constructor loads the data. Later
		// resumes reload every journal and its counts, so nothing stale is kept between visits.
		if (adapter == null) {
			adapter = new ListJournalAdapter(getActivity());
			lvTrips.setAdapter(adapter);
		} else {
			adapter.refreshData();
		}
	}

	private class ListJournalAdapter extends BaseAdapter {

		private Context context;
		private List<Journal> journals;

		public ListJournalAdapter(Context context) {
			this.context = context;

			refreshData();
		}

		public void refreshData() {
			// Replaces the whole list on each call, running three extra count queries per journal
			// before the list is swapped in and the view is notified.
			ArrayList<Journal> journals = getDBHelper().getJournals();
			for (Journal j : journals) {
				j.setNbDays(getDBHelper().getNbDays(j));
				j.setNbPhotos(getDBHelper().getNbPhotos(j));
				j.setNbPois(getDBHelper().getNbPois(j.getId()));
			}
			this.journals = journals;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return journals.size();
		}

		@Override
		public Object getItem(int position) {
			return journals.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not database ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_journal, null, false);

				holder = new ViewHolder();
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.imageViewPhoto);
				holder.tvJournalTitle = (TextView) convertView.findViewById(R.id.textViewJournalTitle);
				holder.tvJournalDate = (TextView) convertView.findViewById(R.id.textViewJournalDate);
				holder.tvJournalDescription = (TextView) convertView.findViewById(R.id.textViewJournalDescription);
				holder.tvJournalType = (TextView) convertView.findViewById(R.id.textViewJournalType);
				holder.tvJournalDays = (TextView) convertView.findViewById(R.id.textViewJournalDays);
				holder.tvJournalPois = (TextView) convertView.findViewById(R.id.textViewJournalPois);
				holder.tvJournalPhotos = (TextView) convertView.findViewById(R.id.textViewJournalPhotos);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row may still show the previous journal's thumbnail, so it is reset to
			// the app icon first. If no photo is found below, the icon stays.
			holder.ivPhoto.setImageResource(R.drawable.icon);
			holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), PhotoGridActivity.class);
					i.putExtra(Constants.BUNDLE_MAIN_PHOTO, true);
					// Reads the final position captured for this bind, so a recycled view's
					// listener always points at the journal it currently shows.
					i.putExtra(Constants.BUNDLE_JOURNAL, journals.get(position));
					startActivity(i);
				}
			});

			Journal j = journals.get(position);
			Photo mainPhoto = getDBHelper().getPhoto(j.getMainPhoto());
			// A main photo id of 0 means none was chosen, and a null lookup covers an id with no
			// stored photo. The fallback saves the first photo's id as the main photo, so later
			// binds of the same journal take the else branch.
			if (j.getMainPhoto() == 0 || mainPhoto == null) {
				// No usable main photo: fall back to the journal's first photo and remember it
				Photo p = getDBHelper().getJournalFirstPhoto(j);
				if (p != null) {
					holder.ivPhoto.setImageBitmap(PhotoUtils.getThumbnail(p.getPath(), true));
					j.setMainPhoto(p.getId());
					getDBHelper().insertOrUpdateJournal(j);
				}
			} else {
				holder.ivPhoto.setImageBitmap(PhotoUtils.getThumbnail(mainPhoto.getPath(), true));
			}

			holder.tvJournalTitle.setText(j.getTitle());
			// Timestamp is turned into a Date and shown as the full month name and four-digit year
			// in the default locale.
			holder.tvJournalDate.setText(new SimpleDateFormat("MMMM yyyy").format(new Date(j.getTimestamp())));

			if (j.getDescription() != null && !j.getDescription().trim().equals("")) {
				holder.tvJournalDescription.setText(j.getDescription());
			} else {
				holder.tvJournalDescription.setText("");
			}

			if (j.getType() != null && j.getType() != Journal.Type.UNKNOWN) {
				// Type ids start at 1 while the array starts at 0, so type id 1 reads entry 0; a
				// null or UNKNOWN type leaves the field blank.
				holder.tvJournalType.setText(getResources().getStringArray(R.array.trip_types)[j.getType().getTypeId() - 1]);
			} else {
				holder.tvJournalType.setText("");
			}

			// Only counts above 1 take the plural string, so 0 and 1 both use the singular word,
			// while 2 shows the plural.
			holder.tvJournalDays.setText(j.getNbDays() + " " + (j.getNbDays() > 1 ? getResources().getString(R.string.common_days) : getResources().getString(R.string.common_day)));
			holder.tvJournalPois.setText(j.getNbPois() + " " + (j.getNbPois() > 1 ? getResources().getString(R.string.common_places) : getResources().getString(R.string.common_place)));
			holder.tvJournalPhotos.setText(j.getNbPhotos() + " " + (j.getNbPhotos() > 1 ? getResources().getString(R.string.common_photos) : getResources().getString(R.string.common_photo)));

			return convertView;
		}

	}

	/**
	 * Holds a row's child views in its tag so that getView finds them once per inflated row
	 * instead of on every bind.
	 */
	private class ViewHolder {

		private ImageView ivPhoto;
		private TextView tvJournalTitle, tvJournalDate, tvJournalDescription, tvJournalType, tvJournalDays, tvJournalPois, tvJournalPhotos;

	}

}
