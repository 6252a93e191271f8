/*
 * Screen listing contact groups from the local database as clickable rows that show each group's
 * item count and open ContactGroupEditionActivity. displayContactGroups rebuilds the list and runs
 * at startup, after a new group is added and when either bus event arrives; its return value
 * refreshes the contactGroups field. That field is handed to UpdateCirclesTask from the refresh
 * menu action and from onResume when online. onCreateView must run before onActivityCreated
 * because it binds the list layout and the new-group item.
 */
package com.zalribex.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.activities.ContactGroupEditionActivity;
import com.zalribex.android.api.tasks.UpdateCirclesTask;
import com.zalribex.android.events.CirclesRetrievedEvent;
import com.zalribex.android.events.ContactGroupItemsEvent;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.view.ItemClick;
import com.zalribex.android.view.ItemText;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CirclesFragment extends BaseFragment {

	private LinearLayout llCircles;
	
	private ItemText itemNewGroup;
	
	/**
	 * Latest list returned by displayContactGroups; it is what UpdateCirclesTask receives on
	 * refresh.
	 */
	private List<ContactGroup> contactGroups;
	
	public static CirclesFragment newInstance(Bundle args) {
		CirclesFragment f = new CirclesFragment();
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
		
		contactGroups = displayContactGroups();
		
		itemNewGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Prompts for a name in a plain text dialog; an empty name shows a warning dialog
				// and nothing is saved.
				final EditText edt = new EditText(getActivity());
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				edt.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setView(edt);
				builder.setPositiveButton(getResources().getText(R.string.common_Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = Utils.getTextFromEditText(edt);
						if(name.equals("")) {
							Utils.createErrorDialog(getSherlockActivity(), R.string.common_Warning, R.string.contactGroup_edition_NameMissingMessage).show();
						}
						else {
							ContactGroup cg = new ContactGroup();
							cg.setName(name);
							
							// Saves the group first, then redraws so the new row exists before the
							// edition screen opens with the group's name.
							getDBHelper().insertOrUpdateContactGroup(cg);
							contactGroups = displayContactGroups();
							
							Intent i = new Intent(getActivity(), ContactGroupEditionActivity.class);
							// The edition screen receives the group by name.
							i.putExtra(Constants.BUNDLE_CONTACT_GROUP, cg.getName());
							startActivity(i);
						}

					}
				});
				builder.setNeutralButton(getResources().getText(R.string.common_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				final AlertDialog alertDialog = builder.create();
				alertDialog.show();

				// Set after show(): once the field gains focus, the keyboard is forced visible for
				// this dialog.
				edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus)
							alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});
			}
		});
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_circles, null);
        
        llCircles = (LinearLayout)v.findViewById(R.id.linearLayoutCircles);
        itemNewGroup = (ItemText)v.findViewById(R.id.itemNewGroup);

        return v;
    }
    
    /**
     * Both bus handlers only trigger a full redraw from the database; neither reads its event's
     * payload.
     */
    @Subscribe
    public void onCirclesRetrieved(CirclesRetrievedEvent event) {
    	contactGroups = displayContactGroups();
    }
    
    @Subscribe
    public void onContactGroupsItems(ContactGroupItemsEvent event) {
    	contactGroups = displayContactGroups();
    }

    public List<ContactGroup> displayContactGroups() {
        // Clears existing rows first so repeated calls don't duplicate them.
        llCircles.removeAllViews();
        List<ContactGroup> contactGroups = getDBHelper().getContactGroups();
        
        for(final ContactGroup cg : contactGroups) {
        	ItemClick ic = new ItemClick(getSherlockActivity(), null);
        	ic.setItemTitle(cg.getName());
        	// Items are loaded from the database only when the group's item list is null; a group
        	// with 3 stored items then shows "3".
        	if(cg.getContactGroupItems() == null)
        		cg.setContactGroupItems(getDBHelper().getContactGroupItems(cg));
        	ic.setText(cg.getContactGroupItems().size() + "");
        	// cg is final so each click listener captures its own row's group.
        	ic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), ContactGroupEditionActivity.class);
					i.putExtra(Constants.BUNDLE_CONTACT_GROUP, cg.getName());
					startActivity(i);
				}
			});
            llCircles.addView(ic);
        }
        
        return contactGroups;
    }
    
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
        // Adds an untitled refresh action shown as an icon that always sits in the action bar.
        menu.add(0, R.id.action_bar_refresh, 0, null)
			.setIcon(R.drawable.ab_icon_refresh)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_bar_refresh:

			// Manual refresh sends the current list to UpdateCirclesTask without calling
			// displayProgressDialog, unlike onResume.
			new UpdateCirclesTask(getSherlockActivity(), contactGroups).execute();
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs an automatic refresh on each resume only when online, passing false to isOnline
		// where the login screen passes true, and with displayProgressDialog(false).
		if(Utils.isOnline(getSherlockActivity(), false)) {
			new UpdateCirclesTask(getSherlockActivity(), contactGroups).displayProgressDialog(false).execute();
		}
	}
}
