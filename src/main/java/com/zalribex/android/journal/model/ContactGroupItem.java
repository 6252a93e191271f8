/*
 * Serves both as an ORMLite row linking one group to one contact and as the Simple XML item
 * element, in which the contact's fields arrive flat. The first time getContact is asked and no
 * stored contact exists, it builds a Contact from those flat fields. Equality prefers the numeric
 * itemId and falls back to contact identity.
 */
package com.zalribex.android.journal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = ContactGroupItem.DT)
@Root(name = "item")
public class ContactGroupItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DT = "contactGroupItems";

    public static final String DF_ID = "id";
    public static final String DF_ITEM_ID = "itemId";
    public static final String DF_CONTACT_GROUP = "contactGroup";
    public static final String DF_CONTACT = "contact";

    @DatabaseField(columnName = ContactGroupItem.DF_ID, generatedId = true, useGetSet = true)
    private int id;

    /**
     * Read from the XML id attribute and distinct from the generated row id; equals treats 0 as
     * absent.
     */
    @DatabaseField(columnName = ContactGroupItem.DF_ITEM_ID, useGetSet = true)
    @Attribute(name = "id", required = true)
    private int itemId;

    /**
     * uniqueCombo on this column and the contact column lets a given group-contact pair be stored
     * only once, and foreignAutoRefresh loads both referenced rows when an item is read.
     */
    @DatabaseField(columnName = ContactGroupItem.DF_CONTACT_GROUP, foreign = true, foreignAutoRefresh = true, uniqueCombo = true, useGetSet = true)
    private ContactGroup contactGroup;

    @DatabaseField(columnName = ContactGroupItem.DF_CONTACT, foreign = true, foreignAutoRefresh = true, uniqueCombo = true, useGetSet = true)
    private Contact contact;

    @Attribute
    private boolean active;

    @Attribute
    private String contactId;

    @Attribute
    private Contact.ContactType contactType;

    @Element(required = false)
    private String firstName;

    @Element(required = false)
    private String lastName;

    @Element(name = "last_update")
    private String lastUpdate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public Contact getContact() {
        // Builds the contact only once and caches it in the field; if there is neither a contact
        // nor a contactId, null is returned, and hashCode or equals will then throw.
        if (this.contact == null && this.contactId != null) {
            this.contact = new Contact();
            this.contact.setContactId(this.contactId);
            this.contact.setContactType(this.contactType);
            this.contact.setFirstName(this.firstName);
            this.contact.setLastName(this.lastName);
            this.contact.setLastUpdate(this.lastUpdate);
        }
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public ContactGroup getContactGroup() {
        return contactGroup;
    }

    public void setContactGroup(ContactGroup contactGroup) {
        this.contactGroup = contactGroup;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Goes through getContact, so an item parsed from XML hashes like its stored form.
     */
    @Override
    public int hashCode() {
        return getContact().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (null != o && o instanceof ContactGroupItem) {
            ContactGroupItem other = (ContactGroupItem) o;

            // When both itemIds are non-zero they alone decide the result: ids 5 and 5 match even
            // with different contacts, while 5 and 6 do not.
            if (other.itemId != 0 && this.itemId != 0) {
                if (other.itemId == this.itemId) {
                    result = true;
                }
            } else {
                // If either itemId is 0, the contacts are compared by contactId, so a parsed item
                // with id 0 equals a stored item for the same contact.
                result = other.getContact().equals(this.getContact());
            }
        }

        return result;
    }
}
