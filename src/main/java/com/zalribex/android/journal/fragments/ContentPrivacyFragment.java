/*
 * Shows who can see a journal's content under one privacy level. For the restricted level it also
 * lets the user tick contact groups (circles), and each tick is saved as a JournalPermission in
 * the database. The privacy value and journal id come from the arguments. onCreateView binds the
 * text and list views before onActivityCreated fills them. Public and private show one fixed row.
 * Restricted builds its list through refreshCircles, which puts an extra row at position 0 that
 * stands for all circles. refreshCircles runs again on the two bus events handled here, and every
 * permission change posts PermissionsChangedEvent.
 */
package com.zalribex.android.journal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.activities.CirclesActivity;
import com.zalribex.android.adapters.ListContactGroupsAdapter;
import com.zalribex.android.events.CirclesRetrievedEvent;
import com.zalribex.android.events.ContactGroupItemsEvent;
import com.zalribex.android.events.PermissionsChangedEvent;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.JournalPermission;
import com.zalribex.android.journal.model.Privacy;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * ContentPrivacyFragment
 *
 */
public class ContentPrivacyFragment extends BaseFragment
{
	private TextView tvContent;
	private ListView lvCircles;
	/**
	 * Holds the list's adapter. refreshCircles checks it for null to decide between creating a new
	 * adapter and refreshing this one.
	 */
	private ListContactGroupsAdapter adapter;
	
	/**
	 * Read in onActivityCreated, this id is the key for every permission this fragment reads,
	 * writes or removes.
	 */
	private int journalId;
	
	public static ContentPrivacyFragment newInstance(Bundle bundle)
	{
		ContentPrivacyFragment fragment = new ContentPrivacyFragment();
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
        
        // If the privacy entry is missing, this is null and the text and list are left empty.
        Privacy privacy = (Privacy) getArguments().get(Constants.BUNDLE_PRIVACY);
        journalId = getArguments().getInt(Constants.BUNDLE_JOURNAL);
        
        if(privacy != null)
        {
        	switch (privacy)
        	{
			case PUBLIC:
			{
				setActionBarTitle(R.string.trip_privacy_content_0);
				
				tvContent.setText(R.string.trip_privacy_details_0);
				
				ContactGroup cg = new ContactGroup();
				cg.setName(getString(R.string.trip_permissions_Everybody));
				// The single row gets the adapter's ALWAYS_CHECKED id instead of a real circle id,
				// and no click listener is set for this case.
				cg.setCircleId(ListContactGroupsAdapter.ALWAYS_CHECKED);
				
				lvCircles.setAdapter(adapter = new ListContactGroupsAdapter(getSherlockActivity(), cg));
				break;
			}
			
			case PRIVATE:
			{
				setActionBarTitle(R.string.trip_privacy_content_1);
				
				tvContent.setText(R.string.trip_privacy_details_1);
				
				ContactGroup cg = new ContactGroup();
				cg.setName(getString(R.string.trip_permissions_Me));
				cg.setCircleId(ListContactGroupsAdapter.ALWAYS_CHECKED);
				
				lvCircles.setAdapter(adapter = new ListContactGroupsAdapter(getSherlockActivity(), cg));
				break;
			}
			
			case RESTRICTED:
				setActionBarTitle(R.string.trip_privacy_content_2);
				
				tvContent.setText(R.string.trip_privacy_details_2);
				
				// This builds the adapter, which the click listener below relies on.
				refreshCircles();
				
				lvCircles.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// isChecked is read after check(position) has run, so it reflects the
						// row's state after the click.
						adapter.check(position);
						boolean isChecked = adapter.isChecked(position);
						
						// Position 0 is the all-circles row that refreshCircles inserts; any other
						// position is a single contact group.
						if(position != 0)
						{
							ContactGroup cg = (ContactGroup) adapter.getItem(position);
							
							JournalPermission permission = new JournalPermission();
							permission.setContactGroup(cg);
							permission.setJournalId(journalId);
							permission.setPermissionType(JournalPermission.PermissionType.PERMISSION_TYPE_CONTACT_GROUP);
							permission.setVisibility(Privacy.RESTRICTED);
							
							// This branch covers the all-circles row being checked while this
							// group ends up unchecked. The group permission is still written, and
							// then check(i) runs on every row, including row 0.
							if(adapter.isChecked(0) && !isChecked)
							{
								getDBHelper().insertOrUpdateJournalPermission(permission);
								
								for (int i = 0; i < adapter.getCount(); i++)
								{
									adapter.check(i);
								}
							}
							
							else if (isChecked)
							{
								// A checked group gets its permission stored, and an unchecked
								// group has its permission removed in the else branch below.
								getDBHelper().insertOrUpdateJournalPermission(permission);
							}
							
							else
							{
								getDBHelper().removeJournalPermission(permission);
							}
							
							// This event is posted after each database change so that other
							// subscribers can reload the permissions.
							MTBus.getInstance().post(new PermissionsChangedEvent());
						}
						
						else
						{
							// Row 0 writes a single all-groups permission that has no contact
							// group, then copies its new state onto every other row.
							JournalPermission permission = new JournalPermission();
							permission.setJournalId(journalId);
							permission.setPermissionType(JournalPermission.PermissionType.PERMISSION_TYPE_ALL_GROUPS);
							permission.setVisibility(Privacy.RESTRICTED);
							
							if (isChecked)
							{
								getDBHelper().insertOrUpdateJournalPermission(permission);
							}
							
							else
							{
								getDBHelper().removeJournalPermission(permission);
							}
							
							MTBus.getInstance().post(new PermissionsChangedEvent());
							
							// The loop starts at 1 because row 0 already holds the new state.
							for (int i = 1; i < adapter.getCount(); i++)
							{
								adapter.check(i, isChecked);
							}
						}
					}
				});
				
				break;
				
			default:
				break;
			}
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View rootView = inflater.inflate(R.layout.fragment_content_privacy, null);
    	
    	tvContent = (TextView) rootView.findViewById(R.id.textViewContent);
    	lvCircles = (ListView) rootView.findViewById(R.id.listViewCircles);
    	
        return rootView;
    }
    
    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
    {
    	super.onCreateOptionsMenu(menu, inflater);

    	menu.add(Menu.NONE, R.id.action_bar_edit, 0, R.string.trip_edition_permissions_EditContactGroups)
    		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        	case R.id.action_bar_edit:
        	{
    			Intent intent = new Intent(getSherlockActivity(), CirclesActivity.class);
    			// No result is awaited here; the list is reloaded only through the bus events
    			// handled below.
    			startActivity(intent);
        		break;
        	}

        	default:
        		break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Subscribe
    public void onCirclesRetrieved(CirclesRetrievedEvent event)
    {
    	refreshCircles();
    }
    
	/**
	 * Trigger event when Circles have been modified
	 * @param event
	 */
	@Subscribe
	public void onContactGroupsItems(ContactGroupItemsEvent event)
	{
		refreshCircles();
	}
    
    /**
     * Refresh the listView of Circles
     */
    public void refreshCircles()
    {
    	// Permissions are read first so they can be applied as checks once the adapter has its new
    	// rows.
    	List<JournalPermission> permissions = getDBHelper().getJournalPermissions(journalId);
    	List<ContactGroup> circles = getDBHelper().getContactGroups();
    	
    	for (ContactGroup cg : circles)
    	{
    		// Loads each circle's items, which costs one extra database query per circle.
    		cg.setContactGroupItems(getDBHelper().getContactGroupItems(cg));
    	}
    		
    	ContactGroup cg = new ContactGroup();
    	cg.setName(getString(R.string.trip_permissions_MyCircles));
    	cg.setCircleId(ListContactGroupsAdapter.ALL_CIRCLES);
    	
    	// Index 0 is what makes position 0 in the click handler mean all circles.
    	circles.add(0, cg);
    	
		if(adapter == null)
			lvCircles.setAdapter(adapter = new ListContactGroupsAdapter(getSherlockActivity(), circles));
		
		else
			adapter.refresh(circles);
    	
    	// A contact-group permission checks only its own circle. Any other type checks every row,
    	// row 0 included. For example, one group permission plus one all-groups permission leaves
    	// every row checked.
    	for (JournalPermission jp : permissions)
    	{
    		if(jp.getPermissionType() == JournalPermission.PermissionType.PERMISSION_TYPE_CONTACT_GROUP)
    			adapter.check(jp.getContactGroup(), true);
    		
    		else
    		{
    			for (int i = 0; i < adapter.getCount(); i++)
    			{
    				adapter.check(i, true);
				}
    		}

    	}
    }
}
