/*
 * Join row in the contact_journalContactGroup table that attaches one contact to one journal
 * contact group and has a generated id. The uniqueCombo flags on both foreign columns keep each
 * contact-group pair to a single row.
 */
package com.zalribex.android.journal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Contact_JournalContactGroup.DT)
public class Contact_JournalContactGroup {

    public static final String DT = "contact_journalContactGroup";

    public static final String DF_ID = "id";
    public static final String DF_JOURNAL_CONTACT_GROUP_ID = "journalContactGroupId";
    public static final String DF_CONTACT_ID = "contactId";

    /**
     * No-argument constructor that ORMLite needs to create instances from rows.
     */
    public Contact_JournalContactGroup() {
    }

    public Contact_JournalContactGroup(Contact contact, JournalContactGroup group) {
        this.contact = contact;
        this.journalContactGroup = group;
    }

    @DatabaseField(columnName = DF_ID, useGetSet = true, generatedId = true)
    private int id;

    /**
     * Foreign without auto-refresh, so a loaded row holds a Contact with only its id filled in
     * until it is refreshed through a DAO; the same holds for the group column below.
     */
    @DatabaseField(columnName = DF_CONTACT_ID, useGetSet = true, uniqueCombo = true, foreign = true)
    private Contact contact;

    @DatabaseField(columnName = DF_JOURNAL_CONTACT_GROUP_ID, useGetSet = true, uniqueCombo = true, foreign = true)
    private JournalContactGroup journalContactGroup;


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

    public JournalContactGroup getJournalContactGroup() {
        return this.journalContactGroup;
    }

    public void setJournalContactGroup(JournalContactGroup journalContactGroup) {
        this.journalContactGroup = journalContactGroup;
    }
}
