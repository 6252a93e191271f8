package com.zalribex.android.journal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of the "photos" table. journalId is indexed, so listing one journal's photos can use the
 * index.
 */
@DatabaseTable(tableName = Photo.DT)
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DT = "photos";

	public static final String DF_ID = "id";
	public static final String DF_PHOTO_ID = "photoId";
	public static final String DF_API_ID = "apiId";
	public static final String DF_ALTITUDE = "altitude";
	public static final String DF_ACCURACY = "accuracy";
	public static final String DF_CAPTION = "caption";
	public static final String DF_LATITUDE = "latitude";
	public static final String DF_LONGITUDE = "longitude";
	public static final String DF_PATH = "path";
	public static final String DF_PRIVACY = "privacy";
	public static final String DF_SYNC_STATUS = "syncStatus";
	public static final String DF_SOFT_DELETED = "softDeleted";
	public static final String DF_TIMESTAMP = "timestamp";
	public static final String DF_ORIGINAL_SENT = "originalSent";

	public static final String DF_TIME_ZONE = "timeZone";
	public static final String DF_POI_ID = "poiId";
	public static final String DF_JOURNAL_ID = "journalId";

	@DatabaseField(columnName = DF_ID, generatedId = true, useGetSet = true)
	private int id;
	/**
	 * These fields are primitives and can never be null in Java. The canBeNull constraint only
	 * matters for rows written by other means.
	 */
	@DatabaseField(columnName = DF_PHOTO_ID, useGetSet = true, canBeNull = false)
	private long photoId;
	@DatabaseField(columnName = DF_API_ID, useGetSet = true)
	private String apiId;
	@DatabaseField(columnName = DF_ALTITUDE, useGetSet = true)
	private double altitude;
	@DatabaseField(columnName = DF_ACCURACY, useGetSet = true)
	private float accuracy;
	@DatabaseField(columnName = DF_CAPTION, useGetSet = true)
	private String caption;
	@DatabaseField(columnName = DF_LATITUDE, useGetSet = true)
	private double latitude;
	@DatabaseField(columnName = DF_LONGITUDE, useGetSet = true)
	private double longitude;
	@DatabaseField(columnName = DF_PATH, useGetSet = true)
	private String path;
	/**
	 * This column has no schema default, so a new Photo has a null privacy until it is set.
	 */
	@DatabaseField(columnName = DF_PRIVACY, useGetSet = true)
	private Privacy privacy;
	/**
	 * The schema default and the Java initializer agree, so new objects start as NEVER_SENT. The
	 * default string is the constant name, because enums are stored by name.
	 */
	@DatabaseField(columnName = DF_SYNC_STATUS, useGetSet = true, defaultValue = "NEVER_SENT")
	private SyncStatus syncStatus = SyncStatus.NEVER_SENT;
	/**
	 * Deletion is recorded as a flag, and the row stays in the table.
	 */
	@DatabaseField(columnName = DF_SOFT_DELETED, useGetSet = true, defaultValue = "0")
	private boolean softDeleted;
	@DatabaseField(columnName = DF_TIMESTAMP, useGetSet = true)
	private long timestamp;
	@DatabaseField(canBeNull = false, columnName = DF_POI_ID, useGetSet = true)
	private int poiId;
	@DatabaseField(columnName = DF_TIME_ZONE, useGetSet = true)
	private String timeZone;
	/**
	 * Photos reference their journal by plain id, not through a foreign object.
	 */
	@DatabaseField(canBeNull = false, columnName = DF_JOURNAL_ID, index = true, useGetSet = true)
	private int journalId;
	@DatabaseField(columnName = DF_ORIGINAL_SENT, useGetSet = true)
	private boolean originalSent;

	/**
	 * This field has no annotation, so it is not a database column and is empty after a reload
	 * from the table. It is not transient either, so Java serialization still carries it.
	 */
	private String thumbnailPath;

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
	 * Get Altitude
	 * 
	 * @return altitude
	 */
	public double getAltitude() {
		return altitude;
	}

	/**
	 * Set Altitude
	 * 
	 * @param altitude
	 *            Altitude
	 */
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * Get Caption
	 * 
	 * @return caption
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * Set Caption
	 * 
	 * @param caption
	 *            Caption of the photo
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Get Accuracy
	 * 
	 * @return accuracy
	 */
	public float getAccuracy() {
		return accuracy;
	}

	/**
	 * Set Accuracy
	 * 
	 * @param accuracy
	 *            Accuracy
	 */
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * Get Latitude
	 * 
	 * @return latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Set Latitude
	 * 
	 * @param latitude
	 *            Latitude
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Get Longitude
	 * 
	 * @return longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * Set Longitude
	 * 
	 * @param longitude
	 *            Longitude
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Get Path
	 * 
	 * @return path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Set Path
	 * 
	 * @param path
	 *            File path of the photo
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Get Privacy
	 * 
	 * @return privacy
	 */
	public Privacy getPrivacy() {
		return privacy;
	}

	/**
	 * Set Privacy
	 * 
	 * @param privacy
	 *            Privacy
	 */
	public void setPrivacy(Privacy privacy) {
		this.privacy = privacy;
	}

	/**
	 * Get SoftDeleted
	 * 
	 * @return softDeleted
	 */
	public boolean getSoftDeleted() {
		return softDeleted;
	}

	/**
	 * Set SoftDeleted
	 * 
	 * @param softDeleted
	 *            true if the photo is marked as deleted
	 */
	public void setSoftDeleted(boolean softDeleted) {
		this.softDeleted = softDeleted;
	}

	/**
	 * Get SyncStatus
	 * 
	 * @return syncStatus
	 */
	public SyncStatus getSyncStatus() {
		return syncStatus;
	}

	/**
	 * Set SyncStatus
	 * 
	 * @param syncStatus
	 *            synchronization status
	 */
	public void setSyncStatus(SyncStatus syncStatus) {
		this.syncStatus = syncStatus;
	}

	/**
	 * Get Timestamp
	 * 
	 * @return timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Set Timestamp
	 * 
	 * @param timestamp
	 *            Timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Get TimeZone
	 * 
	 * @return timeZone
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * Set TimeZone
	 * 
	 * @param timeZone
	 *            TimeZone
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Get Poi Identifier
	 * 
	 * @return poiId
	 */
	public int getPoiId() {
		return poiId;
	}

	/**
	 * Set Poi Identifier
	 * 
	 * @param poiId
	 *            Poi Identifier
	 */
	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}

	/**
	 * Get current photo id
	 * 
	 * @return photo id
	 */
	public long getPhotoId() {
		return photoId;
	}

	/**
	 * Set photoId of the current photo
	 * 
	 * @param photoId
	 *            photo id
	 */
	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	/**
	 * Get the journal Id
	 * 
	 * @return journalId
	 */
	public int getJournalId() {
		return journalId;
	}

	/**
	 * Set the journal Id
	 * 
	 * @param journalId
	 *            journalId
	 */
	public void setJournalId(int journalId) {
		this.journalId = journalId;
	}

	/**
	 * Set API id
	 * 
	 * @param apiId
	 *            api id
	 */
	public void setApiId(String apiId) {
		this.apiId = apiId;
	}

	/**
	 * Get API id
	 * 
	 * @return the apiId
	 */
	public String getApiId() {
		return apiId;
	}

	/**
	 * @param originalSent
	 *            the originalSent to set
	 */
	public void setOriginalSent(boolean originalSent) {
		this.originalSent = originalSent;
	}

	/**
	 * @return the originalSent
	 */
	public boolean getOriginalSent() {
		return originalSent;
	}

	/**
	 * Get thumbnail path
	 * 
	 * @return the thumbnailPath
	 */
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	/**
	 * Set thumbnail path
	 * 
	 * @param thumbnailPath
	 *            the thumbnailPath to set
	 */
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
