package com.zalribex.android.journal.model;

import android.util.SparseArray;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One row per contact group and journal pair, because contactGroup and journalId together form a
 * unique combo. The row holds that group's visibility on the journal.
 */
@DatabaseTable(tableName = JournalPermission.DT)
public class JournalPermission implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DT = "journalPermissions";

	public static final String DF_ID = "id";
	public static final String DF_PERMISSION_TYPE = "permissionType";
	public static final String DF_VISIBILITY = "visibility";
	public static final String DF_CONTACT_GROUP = "contactGroup";
	public static final String DF_JOURNAL_ID = "journalId";

	@DatabaseField(columnName = DF_ID, generatedId = true, useGetSet = true)
	private int id;
	@DatabaseField(columnName = DF_PERMISSION_TYPE, useGetSet = true)
	private PermissionType permissionType;
	/**
	 * Enum columns are stored by constant name, so this default must match a Privacy constant
	 * name. Renaming RESTRICTED would break the default.
	 */
	@DatabaseField(columnName = DF_VISIBILITY, useGetSet = true, defaultValue = "RESTRICTED")
	private Privacy visibility;
	@DatabaseField(columnName = DF_CONTACT_GROUP, useGetSet = true, uniqueCombo = true, foreign = true, foreignAutoRefresh = true)
	private ContactGroup contactGroup;
	@DatabaseField(columnName = DF_JOURNAL_ID, useGetSet = true, uniqueCombo = true)
	private int journalId;

	/**
	 * The numeric ids are what toString returns and what fromValue looks up.
	 */
	public static enum PermissionType {
		PERMISSION_TYPE_CONTACT_GROUP(0), PERMISSION_TYPE_ALL_GROUPS(1);

		private int permissionTypeId;

		PermissionType(int value) {
			permissionTypeId = value;
		}

		public int getPermissionTypeId() {
			return permissionTypeId;
		}

		/**
		 * Returns the id, not the name: PERMISSION_TYPE_ALL_GROUPS gives "1". Use name() where the
		 * constant name is needed.
		 */
		public String toString() {
			return String.valueOf(this.permissionTypeId);
		}

		/**
		 * Filled once when the enum is initialised. Ids must stay unique, or a later constant
		 * would overwrite an earlier one in the map.
		 */
		private static final SparseArray<PermissionType> STRING_MAPPING = new SparseArray<PermissionType>();
		static {
			PermissionType[] enums = PermissionType.values();
			for (PermissionType e : enums) {
				STRING_MAPPING.put(e.permissionTypeId, e);
			}
		}

		/**
		 * An unknown value, such as 7, returns PERMISSION_TYPE_ALL_GROUPS rather than null.
		 */
		public static PermissionType fromValue(int value) {
			PermissionType c = STRING_MAPPING.get(value);
			return c != null ? c : PERMISSION_TYPE_ALL_GROUPS;
		}
	}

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
	 * Get PermissionType
	 * 
	 * @return permissionType
	 */
	public PermissionType getPermissionType() {
		return permissionType;
	}

	/**
	 * Set PermissionType
	 * 
	 * @param permissionType
	 *            Type of permission
	 */
	public void setPermissionType(PermissionType permissionType) {
		this.permissionType = permissionType;
	}

	/**
	 * Get Visibility
	 * 
	 * @return visibility
	 */
	public Privacy getVisibility() {
		return visibility;
	}

	/**
	 * Set Visibility
	 * 
	 * @param visibility
	 *            The group's permission to see the journal content
	 */
	public void setVisibility(Privacy visibility) {
		this.visibility = visibility;
	}

	/**
	 * Get the contact group that owns the permission
	 * 
	 * @return Contact Group
	 */
	public ContactGroup getContactGroup() {
		return contactGroup;
	}

	/**
	 * Set the contact group that owns the permission
	 * 
	 * @param contactGroup
	 *            The contact Group
	 */
	public void setContactGroup(ContactGroup contactGroup) {
		this.contactGroup = contactGroup;
	}

	/**
	 * Get the journal id
	 * 
	 * @return the journal id
	 */
	public int getJournalId() {
		return journalId;
	}

	/**
	 * Set journal id
	 * 
	 * @param journalId
	 *            the journal id
	 */
	public void setJournalId(int journalId) {
		this.journalId = journalId;
	}
}
