/*
 * Lets the user turn sharing of one journal to Facebook and Twitter on or off, and set
 * notifications for each contact group. onCreateView finds the views. onActivityCreated then loads
 * the journal whose id is in the arguments, builds one check row per contact group and wires the
 * two share rows. Every toggle is written to the database at once and a NotificationsChangedEvent
 * is posted on MTBus.
 */
package com.zalribex.android.journal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalribex.android.Constants;
import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.events.NotificationsChangedEvent;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.JournalNotification;
import com.zalribex.android.view.ItemCheck;

import java.util.List;

public class NotificationsFragment extends BaseFragment {
	private ItemCheck icFacebook;
	private ItemCheck icTwitter;
	private LinearLayout llCircles;
	private int journalId;

	public static NotificationsFragment newInstance(Bundle args)
	{
		NotificationsFragment f = new NotificationsFragment();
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
		// The id is read as an int under BUNDLE_JOURNAL, so the caller must put it in the
		// arguments given to newInstance.
		journalId = getArguments().getInt(Constants.BUNDLE_JOURNAL);
		final Journal j = getDBHelper().getJournal(journalId);
		
		// Needs journalId from the line above and llCircles from onCreateView.
		displayContactGroups();
		icFacebook.setChecked(j.getShareFacebook());
		icTwitter.setChecked(j.getShareTwitter());
		
		icFacebook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both listeners update and save the same Journal instance, so Facebook and
				// Twitter changes build up on it.
				j.setShareFacebook(icFacebook.isChecked());
				getDBHelper().insertOrUpdateJournal(j);
				MTBus.getInstance().post(new NotificationsChangedEvent(j));	
			}
		});

		icTwitter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				j.setShareTwitter(icTwitter.isChecked());
				getDBHelper().insertOrUpdateJournal(j);
				MTBus.getInstance().post(new NotificationsChangedEvent(j));		
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notifications, null);

		icFacebook = (ItemCheck) v.findViewById(R.id.itemFacebook);
		icTwitter = (ItemCheck) v.findViewById(R.id.itemTwitter);
		llCircles = (LinearLayout) v.findViewById(R.id.linearLayoutCircles);
		
		return v;
	}

	/**
	 * Clears llCircles first, so calling this again replaces the rows rather than duplicating
	 * them. Each row's title is the group name with its member count, for example "Family (3)". A
	 * group's items are loaded from the database only when not already set.
	 */
	public void displayContactGroups() {
		llCircles.removeAllViews();

		List<ContactGroup> contactGroups = getDBHelper().getContactGroups();
		final List<JournalNotification> notifications = getDBHelper().getJournalNotifications(journalId);
		
		for (final ContactGroup cg : contactGroups) {
			final ItemCheck ic = new ItemCheck(getSherlockActivity(), null);
			
			if (cg.getContactGroupItems() == null) {
				cg.setContactGroupItems(getDBHelper().getContactGroupItems(cg));
			}
			
			ic.setItemTitle(cg.getName() + " (" + cg.getContactGroupItems().size() + ")");
			
			ic.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					JournalNotification jn = null;
							
					// Looks for this group's existing notification by equals. When none matches, a
					// new record for this group and journal is built and saved through
					// insertOrUpdate.
					for (JournalNotification notif : notifications) {
						if (notif.getContactGroup().equals(cg)) {
							jn = notif;
							break;
						}
					}

					if (jn == null) {
						jn = new JournalNotification();
						jn.setContactGroup(cg);
						jn.setJournalId(journalId);
					}
					
					jn.setNotificationEnabled(ic.isChecked());

					getDBHelper().insertOrUpdateJournalNotification(jn);
					MTBus.getInstance().post(new NotificationsChangedEvent());	
				}
			});

			// The row starts with the state of the first matching notification; with none,
			// ItemCheck keeps its default.
			for (JournalNotification jn : notifications) {
				if (jn.getContactGroup().equals(cg)) {
					ic.setChecked(jn.getNotificationEnabled());
					break;
				}
			}

			llCircles.addView(ic);
		}
	}
}
