/*
 * Describes a named contact group in the contactGroups table, where the name is the primary key
 * supplied by the caller rather than generated. Visibility, sharing, circle and owner ids are
 * columns, while the item list and lastUpdate are held only in memory and must be filled by other
 * code. Equality and hashing use the name alone, matching the primary key.
 */
package com.zalribex.android.journal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = ContactGroup.DT)
public class ContactGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DT = "contactGroups";

    public static final String DF_NAME = "name";
    public static final String DF_VISIBILITY = "visibility";
    public static final String DF_SHARING_ENABLED = "sharingEnabled";
    public static final String DF_CIRCLE_ID = "circleId";
    public static final String DF_OWNER_ID = "ownerId";

    @DatabaseField(columnName = ContactGroup.DF_NAME, id = true, useGetSet = true)
    private String name;

    /**
     * The column default in the schema is PUBLIC, but a new Java instance holds null until
     * setVisibility is called.
     */
    @DatabaseField(columnName = ContactGroup.DF_VISIBILITY, defaultValue = "PUBLIC", useGetSet = true)
    private Privacy visibility;

    /**
     * The column default is 1, but the Java field starts false, so a fresh instance reports
     * sharing disabled until setSharingEnabled(true) is called.
     */
    @DatabaseField(columnName = ContactGroup.DF_SHARING_ENABLED, defaultValue = "1", useGetSet = true)
    private boolean sharingEnabled;

    @DatabaseField(columnName = ContactGroup.DF_CIRCLE_ID, useGetSet = true)
    private int circleId;

    @DatabaseField(columnName = ContactGroup.DF_OWNER_ID, useGetSet = true)
    private int ownerId;

    /**
     * Not a column, and null until setContactGroupItems is called, so callers of
     * getContactGroupItems must handle null.
     */
    private List<ContactGroupItem> contactGroupItems;

    private String lastUpdate;

    /**
     * No-argument constructor that ORMLite needs to build instances when reading rows.
     */
    public ContactGroup() {

    }

    public ContactGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public List<ContactGroupItem> getContactGroupItems() {
        return this.contactGroupItems;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setContactGroupItems(List<ContactGroupItem> contactGroupItems) {
        this.contactGroupItems = contactGroupItems;
    }

    @Override
    public int hashCode() {
        // A group without a name throws NullPointerException here, so the name must be set before
        // hashing.
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (null != o && o instanceof ContactGroup) {
            ContactGroup other = (ContactGroup) o;
            result = other.name.equals(this.name);
        }

        return result;
    }
}
