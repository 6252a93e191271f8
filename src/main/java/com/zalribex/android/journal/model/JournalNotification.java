package com.zalribex.android.journal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One row per contact group and journal pair, because contactGroup and journalId together form a
 * unique combo.
 */
@DatabaseTable(tableName = JournalNotification.DT)
public class JournalNotification implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DT = "journalNotifications";

	public static final String DF_ID = "id";
	public static final String DF_NOTIFICATION_ENABLED = "notificationEnabled";
	public static final String DF_CONTACT_GROUP = "contactGroup";
	public static final String DF_JOURNAL_ID = "journalId";

	@DatabaseField(columnName = DF_ID, generatedId = true, useGetSet = true)
	private int id;
	/**
	 * The schema default is "1" (enabled), but the Java field itself starts as false.
	 */
	@DatabaseField(columnName = DF_NOTIFICATION_ENABLED, useGetSet = true, defaultValue = "1")
	private boolean notificationEnabled;
	/**
	 * As a foreign field, only the group's id is stored in this column. foreignAutoRefresh loads
	 * the whole ContactGroup whenever this row is read.
	 */
	@DatabaseField(columnName = DF_CONTACT_GROUP, useGetSet = true, uniqueCombo = true, foreign = true, foreignAutoRefresh = true)
	private ContactGroup contactGroup;
	@DatabaseField(columnName = DF_JOURNAL_ID, useGetSet = true, uniqueCombo = true)
	private int journalId;

	/**
	 * Get Id
	 * 
	 * @return id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set Id
	 * 
	 * @param id
	 *            Id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Get Notification Enabled
	 * 
	 * @return notificationEnabled
	 */
	public boolean getNotificationEnabled() {
		return notificationEnabled;
	}

	/**
	 * Set Notification Enabled
	 * 
	 * @param notificationEnabled
	 *            Whether notifications are enabled
	 */
	public void setNotificationEnabled(boolean notificationEnabled) {
		this.notificationEnabled = notificationEnabled;
	}

	/**
	 * Get Contact group
	 * 
	 * @return contactGroup
	 */
	public ContactGroup getContactGroup() {
		return contactGroup;
	}

	/**
	 * Set Contact group
	 * 
	 * @param contactGroup
	 *            Contact group
	 */
	public void setContactGroup(ContactGroup contactGroup) {
		this.contactGroup = contactGroup;
	}

	/**
	 * Get journal id
	 * 
	 * @return journalId
	 */
	public int getJournalId() {
		return journalId;
	}

	/**
	 * Set journal id
	 * 
	 * @param journalId
	 *            journal id
	 */
	public void setJournalId(int journalId) {
		this.journalId = journalId;
	}
}
