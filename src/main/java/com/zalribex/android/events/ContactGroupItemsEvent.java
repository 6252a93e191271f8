/*
 * Event carrying contact group items as a list, built either from one item wrapped in a new list
 * or from a list the caller supplies.
 */
package com.zalribex.android.events;

import com.zalribex.android.journal.model.ContactGroupItem;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupItemsEvent {

	private List<ContactGroupItem> contactGroupsItems;
	
	/**
	 * Wraps the single item in a fresh one-element list.
	 */
	public ContactGroupItemsEvent(ContactGroupItem cgi) {
		contactGroupsItems = new ArrayList<ContactGroupItem>();
		contactGroupsItems.add(cgi);
	}
	
	/**
	 * Keeps the caller's list reference as is, so later changes to that list show through the
	 * getter.
	 */
	public ContactGroupItemsEvent(List<ContactGroupItem> contactGroupsItems) {
		this.contactGroupsItems = contactGroupsItems;
	}
	
	public List<ContactGroupItem> getContactGroupsItems() {
		return contactGroupsItems;
	}
}
