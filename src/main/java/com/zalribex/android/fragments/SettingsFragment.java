/*
 * Loads each stored setting into its item in onActivityCreated, then attaches listeners that write
 * the new value back. The keys and defaults are: "warnings" true, "rec_time_interval" 45,
 * "resize_images" true, "unit" "unit_meters", "guides_lang" -1 and, on debug builds, "prod" false.
 * Feet and meters act as a pair in which one item is checked. A new record interval is also passed
 * to the GPS service when it is running. The views come from onCreateView, which runs first.
 */
package com.zalribex.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.zalribex.android.R;
import com.zalribex.android.location.GPSManager;
import com.zalribex.android.view.ItemCheck;
import com.zalribex.android.view.ItemSingleChoiceDialog;

/**
 * Settings screen. Every change is written at once to the "zalribex" preferences with commit.
 */
public class SettingsFragment extends BaseFragment {
	
	/**
	 * Builds the fragment with the given bundle as its arguments.
	 */
	public static SettingsFragment newInstance(Bundle bundle) {
		SettingsFragment f = new SettingsFragment();
		f.setArguments(bundle);
		return f;
	}
	
	private SharedPreferences prefs;
	private ItemCheck itemWarnings, itemResizeImages, itemUnitMeters, itemUnitFeet, itemApi;
	private ItemSingleChoiceDialog itemRecordTimeInterval, itemGuidesLang;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		prefs = getActivity().getSharedPreferences("zalribex", Context.MODE_PRIVATE);
		
		// The API item is shown and loaded only when the debug resource flag is set. Its listener
		// below is attached in every case.
		if(getResources().getBoolean(R.bool.debug)) {
			itemApi.setVisibility(View.VISIBLE);
			itemApi.setChecked(prefs.getBoolean("prod", false));
		}
		
		//--------   WARNINGS    --------
		
		itemWarnings.setChecked(prefs.getBoolean("warnings", true));
		
		//--------   RECORD TIME INTERVAL  --------
					
		itemRecordTimeInterval.setArrayValue(prefs.getInt("rec_time_interval", 45));
		
		//--------   RESIZE IMAGES  --------
		
		itemResizeImages.setChecked(prefs.getBoolean("resize_images", true));
		
		//--------   UNITS  --------
		
		if(prefs.getString("unit", "unit_meters").equals("unit_feet")) {
			itemUnitFeet.setChecked(true);
		} else {
			itemUnitMeters.setChecked(true);
		}
		
		//--------   AUDIO GUIDES LANGUAGES  --------
		
		itemGuidesLang.setValue(prefs.getInt("guides_lang", -1));
		
		//********   LISTENERS   ********
		//--------   WARNINGS    --------
		
		itemWarnings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit()
						.putBoolean("warnings", itemWarnings.isChecked())
						.commit();
			}
		});
		
		//--------   API  --------
		
		itemApi.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit()
					.putBoolean("prod", isChecked)
					.commit();
			}
		});
		
		//--------   RECORD TIME INTERVAL  --------
		
		itemRecordTimeInterval.setOnItemClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item's value is cast to int to match the getInt used when loading.
				prefs.edit()
					.putInt("rec_time_interval", (int)itemRecordTimeInterval.getValue())
					.commit();
				
				GPSManager gps = GPSManager.getInstance();
				// Only a running service is told about the new interval; otherwise the saved value
				// is simply stored.
				if(gps.isServiceRunning()) {
					gps.changeRecTimeInterval(getActivity());
				}
			}
		});
		
		//--------   RESIZE IMAGES  --------
		
		itemResizeImages.setOnClickListener(new View.OnClickListener() {									
			@Override
			public void onClick(View v) {
				prefs.edit()
					.putBoolean("resize_images", itemResizeImages.isChecked())
					.commit();
			}
		});
		
		//--------   UNITS  --------
		
		itemUnitFeet.setOnClickListener(new View.OnClickListener() {									
			@Override
			public void onClick(View v) {					
				// Checking feet also unchecks meters, so only one unit item stays checked. The
				// listener below mirrors this.
				itemUnitFeet.setChecked(true);
				itemUnitMeters.setChecked(false);
				prefs.edit()
					.putString("unit", "unit_feet")
					.commit();
			}
		});
		itemUnitMeters.setOnClickListener(new View.OnClickListener() {									
			@Override
			public void onClick(View v) {					
				itemUnitMeters.setChecked(true);
				itemUnitFeet.setChecked(false);
				prefs.edit()
					.putString("unit", "unit_meters")
					.commit();
			}
		});
		
		//--------   AUDIO GUIDES LANGUAGES  --------
		
		itemGuidesLang.setOnItemClickListener(new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen language is stored as an int, matching the getInt with -1 used when
				// loading.
				prefs.edit()
					.putInt("guides_lang", (int)itemGuidesLang.getValue())
					.commit();
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, null);
		
		//--------   WARNINGS    --------		
		itemWarnings = (ItemCheck) v.findViewById(R.id.itemTurnOnWarnings);
		
		//--------   API    --------
		itemApi = (ItemCheck) v.findViewById(R.id.itemApi);
		
		//--------   RECORD TIME INTERVAL    --------				
		itemRecordTimeInterval = (ItemSingleChoiceDialog) v.findViewById(R.id.itemRecordTimeInterval);				
				
		//--------   RESIZE IMAGES  --------
		itemResizeImages = (ItemCheck) v.findViewById(R.id.itemResizeImages);				

		//--------   UNITS  --------			
		itemUnitFeet = (ItemCheck) v.findViewById(R.id.itemUnitFeet);
		itemUnitMeters = (ItemCheck) v.findViewById(R.id.itemUnitMeters);

		//--------   AUDIO GUIDES LANGUAGES  --------		
		itemGuidesLang = (ItemSingleChoiceDialog) v.findViewById(R.id.itemGuidesLang);		

		return v;
	}
	
}
