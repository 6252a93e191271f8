package com.zalribex.android.api.entities;

import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.ContactGroupItem;
import com.zalribex.android.journal.model.Privacy;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's circles as the server holds them after a sync:
 * {@code <circles><circle id name privacy owner><last_update/><item ../>..</circle>..</circles>}.
 * ContactGroup has no XML mapping of its own, so each circle is read here and turned into one.
 */
@Root(name = "circles")
public class Circles {

	@ElementList(inline = true, entry = "circle", required = false)
	private ArrayList<Circle> circles = new ArrayList<Circle>();

	public Circles() {
	}

	/**
	 * A new list on each call; every group has a non-null item list.
	 */
	public List<ContactGroup> getContactGroups() {
		List<ContactGroup> cgs = new ArrayList<ContactGroup>();
		for (Circle c : circles) {
			ContactGroup cg = new ContactGroup(c.name);
			cg.setCircleId(c.id);
			cg.setOwnerId(c.owner);
			// The wire gives "private", "restricted" or "public".
			cg.setVisibility(c.privacy != null ? Privacy.valueOf(c.privacy.toUpperCase()) : Privacy.PUBLIC);
			cg.setLastUpdate(c.lastUpdate);
			cg.setContactGroupItems(c.items);
			cgs.add(cg);
		}
		return cgs;
	}

	@Root(name = "circle")
	static class Circle {
		@Attribute(required = false)
		private int id;

		@Attribute
		private String name;

		@Attribute(required = false)
		private String privacy;

		@Attribute(required = false)
		private int owner;

		@Element(name = "last_update")
		private String lastUpdate;

		@ElementList(inline = true, entry = "item", required = false)
		private ArrayList<ContactGroupItem> items = new ArrayList<ContactGroupItem>();
	}
}
