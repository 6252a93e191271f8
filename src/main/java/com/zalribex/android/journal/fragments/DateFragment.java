/*
 * Lets the user pick a start or end date and time for a Poi using an embedded date-time slider,
 * and returns the choice to the host activity. The arguments supply the minimum, maximum and
 * initial dates, which of the two dates is being edited, and the Poi. That choice sets the title
 * and message, and decides whether the Poi's first or last photo provides a shortcut time. Two
 * buttons move the slider to now or to that photo time. The slider's listener writes a readable
 * form of each selection into a text view, and the save action returns the slider time with
 * RESULT_OK before finishing the activity.
 */
package com.zalribex.android.journal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.DateTimeSlider;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFragment extends BaseFragment
{
	/**
	 * These are the values of BUNDLE_ACTIVITY_TYPE; any value other than START_DATE is treated as
	 * the end date.
	 */
	public static final int START_DATE = 0;
	public static final int END_DATE = 1;
	
	/**
	 * Created in onCreateView, which is before the button listeners and the save action read it.
	 */
	private DateSlider dtSlider;
	/**
	 * Holds the time of the Poi's first or last photo. It stays null when there is no such photo,
	 * and then its button is disabled.
	 */
	private Calendar hourOfPicture = null;
	
	public static DateFragment newInstance(Bundle bundle)
	{
		DateFragment fragment = new DateFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
 	
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_date, null);
    	TextView tvMessage = (TextView) rootView.findViewById(R.id.textViewMessage);
    	final TextView tvDate = (TextView) rootView.findViewById(R.id.textViewDate);
    	Button btnHourOfPicture = (Button) rootView.findViewById(R.id.buttonHourOfPicture);
    	Button btnNow = (Button) rootView.findViewById(R.id.buttonNow);
    	// Captured once when the view is built, so the "today" test compares against this moment
    	// and not against the time of each change.
    	final Calendar today = Calendar.getInstance();
    	
    	final Bundle bundle = getArguments();
    	// The dates are read with get and a cast, and a key that is absent gives null.
    	Calendar minDate = (Calendar) bundle.get(Constants.BUNDLE_MIN_DATE);
    	Calendar maxDate = (Calendar) bundle.get(Constants.BUNDLE_MAX_DATE);
    	Calendar initialDate = (Calendar) bundle.get(Constants.BUNDLE_INITIAL_DATE);
    	int activityType = bundle.getInt(Constants.BUNDLE_ACTIVITY_TYPE);
    	Poi poi = (Poi) bundle.get(Constants.BUNDLE_POI);
    	Photo photo;
    	
    	if(activityType == START_DATE)
    	{
    		setActionBarTitle(R.string.poi_edition_startDate);
    		tvMessage.setText(getResources().getString(R.string.poi_edition_startDate_Message));
    		btnHourOfPicture.setText(getResources().getString(R.string.poi_edition_date_FirstPhotoDate));
        	photo = getDBHelper().getFirstPhoto(poi);
    	}
    	
    	else
    	{
    		setActionBarTitle(R.string.poi_edition_endDate);
    		tvMessage.setText(getResources().getString(R.string.poi_edition_endDate_Message));
    		btnHourOfPicture.setText(getResources().getString(R.string.poi_edition_date_LastPhotoDate));
        	photo = getDBHelper().getLastPhoto(poi);
    	}
    	
    	if(photo != null)
    	{
    		hourOfPicture = Calendar.getInstance();
    		// The photo timestamp is treated as milliseconds, which is the unit setTimeInMillis
    		// takes.
    		hourOfPicture.setTimeInMillis(photo.getTimestamp());
    	}
    	
    	else
    	{
    		// Disabling the button keeps its listener from passing a null hourOfPicture to the
    		// slider.
    		btnHourOfPicture.setEnabled(false);
    	}
    	
    	btnNow.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				// A fresh instance is taken on each click, so the slider jumps to the moment of
				// that click.
				dtSlider.setTime(Calendar.getInstance());
			}
		});
    	
    	btnHourOfPicture.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				dtSlider.setTime(hourOfPicture);
			}
		});
    	
    	// The initial, minimum and maximum dates from the arguments set where the slider starts
    	// and how far it can move. asEmbed yields the slider as a view to place in this layout.
    	dtSlider = new DateTimeSlider(getActivity(), new DateSlider.OnDateSetListener()
    	{
			@Override
			public void onDateSet(DateSlider view, Calendar selectedDate)
			{
				boolean isToday = true;
				
				// All three fields must match for a date to count as today. A selection with the
				// same day of month but a different month is not today.
				if(today.get(Calendar.DAY_OF_MONTH) != selectedDate.get(Calendar.DAY_OF_MONTH) ||
						today.get(Calendar.MONTH) != selectedDate.get(Calendar.MONTH) ||
						today.get(Calendar.YEAR) != selectedDate.get(Calendar.YEAR))
				{
					isToday = false;
				}
				
				// Today's date shows the "now" string plus HH:mm. Any other day shows the weekday,
				// day, month name and time, formatted in the default locale.
				if(isToday)
					tvDate.setText(new StringBuilder(getResources().getString(R.string.poi_edition_date_Now)).append(" ")
						.append(new SimpleDateFormat("HH:mm").format(selectedDate.getTime())));
				else
					tvDate.setText(new SimpleDateFormat("EEEE d MMMM HH:mm").format(selectedDate.getTime()));
			}
		}, initialDate, minDate, maxDate).asEmbed(savedInstanceState);
    	
    	// Index 2 places the slider after the layout's first two children.
    	rootView.addView(dtSlider, 2);

    	return rootView;
    }
    
    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
    {
    	super.onCreateOptionsMenu(menu, inflater);

    	menu.add(Menu.NONE, R.id.action_bar_save, 0, null).setIcon(R.drawable.ab_icon_save)
    	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.action_bar_save)
        {
        	Intent resultIntent = new Intent();
        	// The slider's current Calendar goes back under BUNDLE_DATE, even if no date was ever
        	// set through the listener.
        	resultIntent.putExtra(Constants.BUNDLE_DATE, dtSlider.getTime());
    		getActivity().setResult(Activity.RESULT_OK, resultIntent);
    		getActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
