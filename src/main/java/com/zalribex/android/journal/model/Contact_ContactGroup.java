package com.zalribex.android.journal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join table of database versions 1 and 2, linking a Contact to a ContactGroup. The upgrade to
 * version 3 copies its rows into contactGroupItems and drops it.
 */
@DatabaseTable(tableName = Contact_ContactGroup.DT)
public class Contact_ContactGroup {

    public static final String DT = "contact_contactGroup";

    public static final String DF_ID = "id";
    public static final String DF_CONTACT_GROUP_ID = "contactGroupId";
    public static final String DF_CONTACT_ID = "contactId";

    public Contact_ContactGroup() {
    }

    public Contact_ContactGroup(Contact contact, ContactGroup group) {
        this.contact = contact;
        this.contactGroup = group;
    }

    @DatabaseField(columnName = DF_ID, useGetSet = true, generatedId = true)
    private int id;

    @DatabaseField(columnName = DF_CONTACT_ID, useGetSet = true, uniqueCombo = true, foreign = true)
    private Contact contact;

    // The group's id is its name, so this column holds the group name.
    @DatabaseField(columnName = DF_CONTACT_GROUP_ID, useGetSet = true, uniqueCombo = true, foreign = true)
    private ContactGroup contactGroup;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Contact getContact() {
        return this.contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public ContactGroup getContactGroup() {
        return this.contactGroup;
    }

    public void setContactGroup(ContactGroup contactGroup) {
        this.contactGroup = contactGroup;
    }
}
