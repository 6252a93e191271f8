/*
 * Describes one dated entry of a journal in the dayDescriptions table, with a title, comment,
 * timestamp and time-zone text. The journal is referenced by its integer journalId rather than by
 * a foreign object, so loading a description does not load its journal. Two columns track state:
 * softDeleted marks the entry as deleted while keeping the row, and syncStatus records its sync
 * state, starting at NEVER_SENT.
 */
package com.zalribex.android.journal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = DayDescription.DT)
public class DayDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DT = "dayDescriptions";

    public static final String DF_ID = "id";
    public static final String DF_JOURNAL_ID = "journalId";
    public static final String DF_TIME_ZONE = "timeZone";
    public static final String DF_TIMESTAMP = "timestamp";
    public static final String DF_COMMENT = "comment";
    public static final String DF_TITLE = "title";
    public static final String DF_SOFT_DELETED = "softDeleted";
    public static final String DF_SYNC_STATUS = "syncStatus";

    @DatabaseField(columnName = DF_ID, generatedId = true, useGetSet = true)
    private int id;

    /**
     * The column is non-null in the schema, but as a primitive int the field is 0 when never set,
     * and the column accepts 0.
     */
    @DatabaseField(columnName = DF_JOURNAL_ID, useGetSet = true, canBeNull = false)
    private int journalId;

    /**
     * Kept as free text beside the timestamp; nothing here parses or validates it.
     */
    @DatabaseField(columnName = DF_TIME_ZONE, useGetSet = true)
    private String timeZone;

    @DatabaseField(columnName = DF_TIMESTAMP, useGetSet = true)
    private long timestamp;

    @DatabaseField(columnName = DF_COMMENT, useGetSet = true)
    private String comment;

    @DatabaseField(columnName = DF_TITLE, useGetSet = true)
    private String title;

    /**
     * The column default 0 matches the Java default false, so new rows and new instances both
     * start as not deleted.
     */
    @DatabaseField(columnName = DF_SOFT_DELETED, useGetSet = true, defaultValue = "0")
    private boolean softDeleted;

    /**
     * Set to NEVER_SENT both in Java and as the column default, so an unsaved instance reports the
     * same status a fresh row would.
     */
    @DatabaseField(columnName = DF_SYNC_STATUS, useGetSet = true, defaultValue = "NEVER_SENT")
    private SyncStatus syncStatus = SyncStatus.NEVER_SENT;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean getSoftDeleted() {
        return this.softDeleted;
    }

    public void setSoftDeleted(boolean softDeleted) {
        this.softDeleted = softDeleted;
    }

    public SyncStatus getSyncStatus() {
        return this.syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getJournalId() {
        return this.journalId;
    }

    public void setJournalId(int journalId) {
        this.journalId = journalId;
    }

}
