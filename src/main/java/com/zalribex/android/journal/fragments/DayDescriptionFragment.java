package com.zalribex.android.journal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DayDescriptionFragment extends BaseFragment {

	private ArrayList<DayDescription> dayDescriptions;
	private Journal journal;

	private EditText edtTitle;
	private EditText edtDescription;
	private ImageView btnNextDay;
	private ImageView btnPreviousDay;
	private TextView tvCurrentDay;

	private GregorianCalendar currentDate = new GregorianCalendar();

	public static DayDescriptionFragment newInstance(Bundle args) {
		DayDescriptionFragment f = new DayDescriptionFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		journal = (Journal) getArguments().get(Constants.BUNDLE_JOURNAL); // get the journal

		dayDescriptions = getDBHelper().getDayDescriptions(journal); // get all the DayDescriptions linked to the current journal

		DayDescription dd = (DayDescription) getArguments().get(Constants.BUNDLE_DAY_DESCRIPTION); // get the day description corresponding
		// Without a DayDescription argument, the screen opens on the current date set at
		// construction.
		if (dd != null)
			currentDate = TimeUtils.getTime(dd.getTimestamp(), dd.getTimeZone()); // set the current displayed date

		displayDate();

		// The keyboard is offered only for a day with no title yet. The 100 ms delay gives the
		// field time to take focus first. The activity check covers the fragment being detached
		// before the delay ends.
		if(Utils.getTextFromEditText(edtTitle).equals("")) {
			edtTitle.requestFocus();
			edtTitle.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(getActivity() != null) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(edtTitle, InputMethodManager.SHOW_IMPLICIT);
					}

				}
			}, 100);
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_day_description, null);

		edtTitle = (EditText) v.findViewById(R.id.editTextTitle);
		edtDescription = (EditText) v.findViewById(R.id.editTextDescription);
		btnNextDay = (ImageView) v.findViewById(R.id.imageViewNextDay);
		btnPreviousDay = (ImageView) v.findViewById(R.id.imageViewPreviousDay);
		tvCurrentDay = (TextView) v.findViewById(R.id.textViewCurrentDay);

		btnNextDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entry is saved before the date moves because saving stamps it with
				// currentDate. Swapping these lines would file the text under the neighbouring
				// day.
				saveCurrentDayDescription();
				currentDate.add(Calendar.DATE, 1);
				displayDate();
			}
		});

		btnPreviousDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCurrentDayDescription();
				currentDate.add(Calendar.DATE, -1);
				displayDate();
			}
		});

		return v;
	}

	/**
	 * Get the date, display it and initialize the fields
	 */
	private void displayDate() {
		// Uses the device's default locale: abbreviated weekday, unpadded day, full month name and
		// four-digit year.
		tvCurrentDay.setText(new SimpleDateFormat("EEE d MMMM yyyy").format(currentDate.getTime()));

		// Both fields are cleared first so a day with no entry does not keep the previous day's
		// text.
		edtTitle.setText("");
		edtDescription.setText("");

		int dayDescriptionPosition = isADayDescriptionExists();
		if (dayDescriptionPosition != -1) { // If a DayDescription exists for this day
			DayDescription d = dayDescriptions.get(dayDescriptionPosition);
			edtTitle.setText(d.getTitle());
			edtDescription.setText(d.getComment());
		}
	}

	/**
	 * Save the day description
	 */
	private void saveCurrentDayDescription() {
		// An existing entry is still saved when both fields are blank. This lets a cleared day
		// reach the save loop, which deletes entries with an empty title and comment.
		if(isEditTextEmpty(edtDescription) && isEditTextEmpty(edtTitle) && isADayDescriptionExists() == -1)
			return; // no need to save a DayDescription if all fields are empty

		int dayDescriptionPosition = isADayDescriptionExists();
		DayDescription dd;
		if(dayDescriptionPosition == -1) { // create new DayDescription
			dd = new DayDescription();
			// The new entry lives only in this list until the save action writes it to the
			// database.
			dayDescriptions.add(dd);
		} else {
			dd = dayDescriptions.get(dayDescriptionPosition);
		}

		// Save the title and comment
		dd.setTitle(edtTitle.getText().toString().trim());
		dd.setComment(edtDescription.getText().toString().trim());

		//Save the corresponding day
		dd.setJournalId(journal.getId());
		// The instant comes from currentDate, but the zone is replaced with whatever
		// TimeUtils.getTimezone returns now, not the zone the entry was loaded with.
		dd.setTimestamp(currentDate.getTimeInMillis());
		dd.setTimeZone(TimeUtils.getTimezone());
	}

	/**
	 * Check if a DayDescription exists for the current date
	 * @return Return the position of the DayDescription in the ArrayList, -1 otherwise
	 */
	private int isADayDescriptionExists() {
		if (dayDescriptions != null) {
			int i = 0;
			for (DayDescription d : dayDescriptions) {
				GregorianCalendar gc = TimeUtils.getTime(d.getTimestamp(), d.getTimeZone());
				if (gc.get(Calendar.DATE) == currentDate.get(Calendar.DATE) && gc.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
					&& gc.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR))
					return i;

				i++;
			}
		}
		return -1;
	}

	/**
	 * Check if an EditText is empty
	 * @param edt
	 * @return True is the EditText is empty, false otherwise
	 */
	private boolean isEditTextEmpty(EditText edt) {
		return edt.getText().toString().trim().equals("") ? true : false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.add(0, R.id.action_bar_save, 0, null).setIcon(R.drawable.ab_icon_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_bar_save:
				saveCurrentDayDescription();
				// Every entry touched in this session is written at once before the activity
				// closes.
				for(DayDescription d : dayDescriptions) {
					// If the comment and title are empty for a dd, then remove this dd from the database
					if ((d.getTitle().equals("") || d.getTitle() == null) && (d.getComment().equals("") || d.getComment() == null))
						getDBHelper().removeDayDescription(d, false);
					else // Otherwise insert or update the dd
						getDBHelper().insertOrUpdateDayDescription(d, false);
				}
				getActivity().finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
