/*
 * Attaches a contact group to one journal as a row in journalContactGroups, with visibility and
 * sharing settings for that journal. The group is a non-null foreign reference loaded
 * automatically with the row, while the journal is only an integer id, and uniqueCombo on both
 * allows each group once per journal. The contact list is not a column, so reading a row yields
 * the empty list made by the constructor.
 */
package com.zalribex.android.journal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = JournalContactGroup.DT)
public class JournalContactGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DT = "journalContactGroups";

    public static final String DF_ID = "id";
    public static final String DF_JOURNAL_ID = "journalId";
    public static final String DF_GROUP_ID = "groupId";
    public static final String DF_VISIBILITY = "visibility";
    public static final String DF_SHARING_ENABLED = "sharingEnabled";

    @DatabaseField(columnName = DF_ID, useGetSet = true, generatedId = true)
    private int id;

    @DatabaseField(columnName = DF_GROUP_ID, useGetSet = true, uniqueCombo = true, canBeNull = false,
            foreign = true, foreignAutoRefresh = true)
    private ContactGroup contactGroup;

    /**
     * As a primitive int it holds 0 when never set.
     */
    @DatabaseField(columnName = DF_JOURNAL_ID, useGetSet = true, uniqueCombo = true, canBeNull = false)
    private int journalId;

    /**
     * The column default is PUBLIC but the Java field starts null, unlike sharingEnabled, whose
     * Java default true matches its column default 1.
     */
    @DatabaseField(columnName = DF_VISIBILITY, defaultValue = "PUBLIC", useGetSet = true)
    private Privacy visibility;

    @DatabaseField(columnName = DF_SHARING_ENABLED, defaultValue = "1", useGetSet = true)
    private boolean sharingEnabled = true;

    private List<Contact> contacts;

    /**
     * Starting with an empty list means getContacts returns a non-null list unless setContacts is
     * given null.
     */
    public JournalContactGroup() {
        this.contacts = new ArrayList<Contact>();
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public ContactGroup getContactGroup() {
        return contactGroup;
    }

    public void setContactGroup(ContactGroup contactGroup) {
        this.contactGroup = contactGroup;
    }

    public Privacy getVisibility() {
        return visibility;
    }

    public void setVisibility(Privacy visibility) {
        this.visibility = visibility;
    }

    public boolean getSharingEnabled() {
        return sharingEnabled;
    }

    public void setSharingEnabled(boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }

    public int getJournalId() {
        return this.journalId;
    }

    public void setJournalId(int journalId) {
        this.journalId = journalId;
    }

    public List<Contact> getContacts() {
        return this.contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
}
