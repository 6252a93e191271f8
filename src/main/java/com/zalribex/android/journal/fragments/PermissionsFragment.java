/*
 * Lets the user pick a journal's content privacy from three rows (public, restricted, private) and
 * shows who the restricted setting reaches. Each row tap opens ContentPrivacyActivity with the
 * chosen Privacy value. onCreateView must bind the views before onActivityCreated attaches
 * listeners and fills the label. onPermissionsChanged reads the journal's stored permissions and
 * writes a member count plus target names into the restricted label. It runs once at startup and
 * is also marked as an Otto subscriber for PermissionsChangedEvent.
 */
package com.zalribex.android.journal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.activities.ContentPrivacyActivity;
import com.zalribex.android.events.PermissionsChangedEvent;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.JournalPermission;
import com.zalribex.android.journal.model.Privacy;
import com.squareup.otto.Subscribe;

import java.util.List;

public class PermissionsFragment extends BaseFragment
{
	private RelativeLayout rlPublic, rlRestricted, rlPrivate;
	private TextView tvRestrictedTarget;
	
	/**
	 * Taken from the arguments in onActivityCreated; the permission query and the restricted
	 * intent both depend on it.
	 */
	private int journalId;
	
	public static PermissionsFragment newInstance(Bundle args)
	{
		PermissionsFragment f = new PermissionsFragment();
		f.setArguments(args);

		return f;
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
		// journalId must be read before the call below, because onPermissionsChanged queries
		// permissions by it; the call fills the label once with a throwaway event.
		journalId = getArguments().getInt(Constants.BUNDLE_JOURNAL);
		onPermissionsChanged(new PermissionsChangedEvent());
		
		rlPublic.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getSherlockActivity(), ContentPrivacyActivity.class);
				i.putExtra(Constants.BUNDLE_PRIVACY, Privacy.PUBLIC);
				startActivity(i);
			}
		});

		rlRestricted.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getSherlockActivity(), ContentPrivacyActivity.class);
				i.putExtra(Constants.BUNDLE_PRIVACY, Privacy.RESTRICTED);
				// Only the restricted choice passes the journal id, since it alone needs
				// per-journal targets.
				i.putExtra(Constants.BUNDLE_JOURNAL, journalId);
				startActivity(i);
			}
		});

		rlPrivate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getSherlockActivity(), ContentPrivacyActivity.class);
				i.putExtra(Constants.BUNDLE_PRIVACY, Privacy.PRIVATE);
				startActivity(i);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_permissions, null);

		rlPublic = (RelativeLayout) v.findViewById(R.id.relativeLayoutPublic);
		rlRestricted = (RelativeLayout) v.findViewById(R.id.relativeLayoutRestricted);
		rlPrivate = (RelativeLayout) v.findViewById(R.id.relativeLayoutPrivate);
		tvRestrictedTarget = (TextView) v.findViewById(R.id.textViewRestrictedTarget);
		
		return v;
	}

	/**
	 * Contact-group permissions append their group name and add that group's item count. The first
	 * permission of any other type replaces everything with the "my circles" string and the total
	 * contact count, then stops. Example: groups Family (3 items) and Work (5) give "(8) Family,
	 * Work"; an empty list gives "(0) ".
	 */
	@Subscribe public void onPermissionsChanged(PermissionsChangedEvent event) {
		List<JournalPermission> permissions = getDBHelper().getJournalPermissions(journalId);
		
		String restrictedTarget = "";
		int targetsCount = 0;
		for(JournalPermission jp:permissions) {
			if(jp.getPermissionType() == JournalPermission.PermissionType.PERMISSION_TYPE_CONTACT_GROUP) {
				ContactGroup cg = jp.getContactGroup();
				// The separator is added only once a name is already present, so no leading comma
				// appears.
				restrictedTarget += (restrictedTarget.length()>0?", ":"")+cg.getName();
				
				targetsCount += getDBHelper().getContactGroupItems(cg).size();
			} else {
				// Assignment, not append: group names gathered before this point are dropped.
				restrictedTarget = getString(R.string.trip_permissions_MyCircles);
				targetsCount = getDBHelper().getNbContacts();
				break;
			}
		}
		tvRestrictedTarget.setText("("+targetsCount+") "+restrictedTarget);
	}
}
