/*
 * Describes one contact both as an ORMLite row in the contacts table and as a Simple XML element,
 * with the names as elements and the identifier and type as attributes. The string contactId is
 * the real identity: its column is unique and non-null, and equals and hashCode compare only it,
 * so separately loaded or XML-parsed instances match when their contactId agrees. The checked flag
 * and contactProviderId carry no annotations and live only in memory.
 */
package com.zalribex.android.journal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@DatabaseTable(tableName = Contact.DT)
public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DT = "contacts";

    public static final String DF_ID = "id";
    public static final String DF_FIRST_NAME = "firstName";
    public static final String DF_LAST_NAME = "lastName";
    public static final String DF_API_ID = "apiId";
    public static final String DF_CONTACT_ID = "contactId";
    public static final String DF_CONTACT_TYPE = "contactType";

    /**
     * Each constant carries the lowercase text used in XML and lookups, and toString returns that
     * text rather than the constant name.
     */
    public enum ContactType {

        email("email"),
        user("user");

        private String contactTypeId;
        private static final Map<String, ContactType> STRING_MAPPING = new HashMap<String, ContactType>();

        static {
            // The keys are the lowercased toString values, so the map holds "email" and "user".
            for (ContactType via : ContactType.values()) {
                STRING_MAPPING.put(via.toString().toLowerCase(), via);
            }
        }

        private ContactType(String contactTypeId) {
            this.contactTypeId = contactTypeId;
        }

        public String getContactTypeId() {
            return contactTypeId;
        }

        @Override
        public String toString() {
            return String.valueOf(this.contactTypeId);
        }

        public static ContactType fromValue(String contactTypeId) {
            // The input is lowercased before lookup, so "USER" yields user; a null argument throws
            // NullPointerException from toLowerCase.
            ContactType t = STRING_MAPPING.get(contactTypeId.toLowerCase());
            if (t == null) {
                // Any unrecognised text, such as "phone", falls back to email instead of failing.
                t = ContactType.email;
            }
            return t;
        }
    }

    @DatabaseField(columnName = DF_ID, generatedId = true, useGetSet = true)
    private int id;

    @DatabaseField(columnName = DF_FIRST_NAME, useGetSet = true)
    @Element(required = true)
    private String firstName;

    @DatabaseField(columnName = DF_LAST_NAME, useGetSet = true)
    @Element(required = true)
    private String lastName;

    @DatabaseField(columnName = DF_CONTACT_ID, useGetSet = true, unique = true, canBeNull = false)
    @Attribute(required = true)
    private String contactId;

    @DatabaseField(columnName = DF_CONTACT_TYPE, useGetSet = true)
    @Attribute(required = true)
    private ContactType contactType = ContactType.email;

    /**
     * Parsed from the last_update element but not mapped to a column, so it is lost when the
     * contact is stored and read back.
     */
    @Element(name = "last_update", required = true)
    private String lastUpdate;

    /**
     * Kept only in memory and defaults to false; it is neither a table column nor written to XML.
     */
    private boolean checked = false;

    private long contactProviderId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public ContactType getContactType() {
        return contactType;
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setContactProviderId(long contactProviderId) {
        this.contactProviderId = contactProviderId;
    }

    public long getContactProviderId() {
        return contactProviderId;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException if contactId is still null, so set it before putting a
        // contact in a hash set or map.
        return this.contactId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (null != o && o instanceof Contact) {
            Contact other = (Contact) o;
            // Reads other.contactId directly, so the argument must also have a non-null contactId;
            // the instanceof test already rules out a null argument.
            result = other.contactId.equals(this.contactId);
        }

        return result;
    }
}
