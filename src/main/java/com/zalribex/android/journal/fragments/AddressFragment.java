/*
 * Lets the user edit a street number, street, city and country that start out filled in from the
 * fragment arguments, then hands the edited values back to the calling activity. newInstance
 * stores the caller's Bundle as the arguments. onCreateView binds the four field views and then
 * calls initFields, which copies the Bundle values into them. The save action packs the current
 * values into a result Intent, sets RESULT_OK on the host activity and finishes it. The country
 * comes in as a string but goes back as an int index into the country choice list.
 */
package com.zalribex.android.journal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.view.ItemEditText;
import com.zalribex.android.view.ItemSingleChoiceDialog;

/**
 * AddressFragment
 * 
 * Fragment allowing to change Address of the Poi
 *
 */
public class AddressFragment extends BaseFragment{
	
	private ItemEditText itemStreetNumber;
	private ItemEditText itemStreet;
	private ItemEditText itemCity;
	private ItemSingleChoiceDialog itemCountry;

	
	public static AddressFragment newInstance(Bundle bundle)
	{
		AddressFragment fragment = new AddressFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, and the save action would
        // not appear.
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
        // The layout is inflated with a null parent, so its root layout params are not resolved
        // against the container; the framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_address, null);
        
        itemStreetNumber = (ItemEditText) rootView.findViewById(R.id.itemStreetNumber);
        itemStreet = (ItemEditText) rootView.findViewById(R.id.itemStreet);
        itemCity = (ItemEditText) rootView.findViewById(R.id.itemCity);
        itemCountry = (ItemSingleChoiceDialog) rootView.findViewById(R.id.itemCountry);
        
        // This call must come after the findViewById calls, because initFields writes into the
        // fields they set.
        initFields();
        
        return rootView;
    }
    
	/**
	 * Initializes fields value
	 */
	private void initFields()
	{
		// These are the arguments given to newInstance. A key that is absent makes getString
		// return null for that field.
		Bundle bundle = getArguments();
		
		itemStreetNumber.setText(bundle.getString(Constants.BUNDLE_STREET_NUMBER));
		itemStreet.setText(bundle.getString(Constants.BUNDLE_STREET));
		itemCity.setText(bundle.getString(Constants.BUNDLE_CITY));
		
		// getCountryIndex maps the stored country string to a position in the country list, and -1
		// means no match. For example, an index of 3 makes the field show entry 3 and keep 3 as
		// its value, which is what save later returns.
		int indexCountry = Utils.getCountryIndex(getActivity(), bundle.getString(Constants.BUNDLE_COUNTRY));
		if(indexCountry != -1)
		{
			itemCountry.setText((String)itemCountry.getArray()[indexCountry]);
			itemCountry.setValue(indexCountry);
		}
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
        	resultIntent.putExtra(Constants.BUNDLE_STREET_NUMBER, itemStreetNumber.getText());
        	resultIntent.putExtra(Constants.BUNDLE_STREET, itemStreet.getText());
        	resultIntent.putExtra(Constants.BUNDLE_CITY, itemCity.getText());
        	// The country is returned as the selected index, not as the name that came in.
        	resultIntent.putExtra(Constants.BUNDLE_COUNTRY, (int)itemCountry.getValue());
        	
    		getActivity().setResult(Activity.RESULT_OK, resultIntent);
    		// Finishing the host activity is what delivers the result set on the line above to the
    		// caller.
    		getActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
