package com.zalribex.android.journal.model;

import android.util.SparseArray;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalribex.android.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Persisted in the "pois" table. distanceToPicture and photos are not columns. The natural order
 * is by startDate.
 */
@DatabaseTable(tableName = Poi.DT)
public class Poi implements Serializable, Comparable<Poi> {

	private static final long serialVersionUID = 1L;

	public static final String DT = "pois";

	public static final String DF_ID = "id";
	public static final String DF_API_ID = "apiId";
	public static final String DF_ADR_CITY = "adrCity";
	public static final String DF_ADR_COUNTRY_ISO = "adrCountryIso";
	public static final String DF_ADR_STREET = "adrStreet";
	public static final String DF_ADR_STREET_NUMBER = "adrStreetNumber";
	public static final String DF_ALTITUDE = "altitude";
	public static final String DF_CATEGORY_ID = "categoryId";
	public static final String DF_COMMENT = "comment";
	public static final String DF_END_DATE = "endDate";
	public static final String DF_END_DATE_TIME_ZONE = "endDateTimeZone";
	public static final String DF_ACCURACY = "accuracy";
	public static final String DF_LATITUDE = "latitude";
	public static final String DF_LOCATION_ORIGIN = "locationOrigin";
	public static final String DF_LONGITUDE = "longitude";
	public static final String DF_RATING = "rating";
	public static final String DF_START_DATE = "startDate";
	public static final String DF_START_DATE_TIME_ZONE = "startDateTimeZone";
	public static final String DF_SYNC_STATUS = "syncStatus";
	public static final String DF_SOFT_DELETED = "softDeleted";
	public static final String DF_JOURNAL_ID = "journalId";
	public static final String DF_TITLE = "title";

	@DatabaseField(generatedId = true, useGetSet = true, columnName = DF_ID)
	private int id;
	@DatabaseField(columnName = DF_API_ID, useGetSet = true)
	private String apiId;
	@DatabaseField(columnName = DF_ADR_CITY, useGetSet = true)
	private String adrCity;
	@DatabaseField(columnName = DF_ADR_COUNTRY_ISO, useGetSet = true)
	private String adrCountryIso;
	@DatabaseField(columnName = DF_ADR_STREET, useGetSet = true)
	private String adrStreet;
	@DatabaseField(columnName = DF_ADR_STREET_NUMBER, useGetSet = true)
	private String adrStreetNumber;
	@DatabaseField(columnName = DF_ALTITUDE, useGetSet = true)
	private double altitude;
	/**
	 * Despite the column name, the stored value is the constant name (for example "SEE"), not the
	 * numeric categoryId.
	 */
	@DatabaseField(columnName = DF_CATEGORY_ID, useGetSet = true)
	private Category category;
	@DatabaseField(columnName = DF_COMMENT, useGetSet = true)
	private String comment;
	@DatabaseField(columnName = DF_END_DATE, useGetSet = true)
	private long endDate;
	@DatabaseField(columnName = DF_END_DATE_TIME_ZONE, useGetSet = true)
	private String endDateTimeZone;
	@DatabaseField(columnName = DF_ACCURACY, useGetSet = true)
	private float accuracy;
	@DatabaseField(columnName = DF_LATITUDE, useGetSet = true)
	private double latitude;
	@DatabaseField(columnName = DF_LOCATION_ORIGIN, useGetSet = true)
	private LocationOrigin locationOrigin;
	@DatabaseField(columnName = DF_LONGITUDE, useGetSet = true)
	private double longitude;
	/**
	 * No range is checked here, so any int is stored as given.
	 */
	@DatabaseField(columnName = DF_RATING, useGetSet = true)
	private int rating;
	@DatabaseField(columnName = DF_SOFT_DELETED, defaultValue = "0", useGetSet = true)
	private boolean softDeleted;
	@DatabaseField(columnName = DF_START_DATE, useGetSet = true)
	private long startDate;
	@DatabaseField(columnName = DF_START_DATE_TIME_ZONE, useGetSet = true)
	private String startDateTimeZone;
	/**
	 * The schema default and the initializer agree, so a new Poi starts as NEVER_SENT.
	 */
	@DatabaseField(columnName = DF_SYNC_STATUS, defaultValue = "NEVER_SENT", useGetSet = true)
	private SyncStatus syncStatus = SyncStatus.NEVER_SENT;
	@DatabaseField(columnName = DF_TITLE, useGetSet = true)
	private String title;
	/**
	 * Unlike Photo.journalId, this column is not indexed.
	 */
	@DatabaseField(columnName = DF_JOURNAL_ID, canBeNull = false, useGetSet = true)
	private int journalId;

	/**
	 * Not persisted. It stays 0 until a caller sets it, and it is meaningful only for the photo it
	 * was computed against.
	 */
	private float distanceToPicture;

	/**
	 * Not a column. It is null until setPhotos is called. Because Poi is Serializable, this list
	 * and its Photo objects are serialized with it.
	 */
	private ArrayList<Photo> photos;

	/**
	 * The ids run from 1 to 6. A new constant needs a case in both getDrawable and getLocalName,
	 * or it falls back to SEE's icon and name.
	 */
	public enum Category {
		SEE(1), DO(2), EAT(3), DRINK(4), BUY(5), SLEEP(6);

		private static final SparseArray<Category> STRING_MAPPING = new SparseArray<Category>();

		static {
			Category[] enums = values();
			for (Category e : enums) {
				STRING_MAPPING.put(e.categoryId, e);
			}

		}

		private int categoryId;

		private Category(int value) {
			categoryId = value;
		}

		public int getCategoryId() {
			return categoryId;
		}

		/**
		 * Returns the id, not the name: EAT gives "3".
		 */
		public String toString() {
			return String.valueOf(this.categoryId);
		}

		/**
		 * An unknown value, such as 0 or 7, returns SEE rather than null.
		 */
		public static Category fromValue(int value) {
			Category c = STRING_MAPPING.get(value);
			return c != null ? c : SEE;
		}

		/**
		 * Returns a drawable resource id. The default branch cannot be reached with the current
		 * constants.
		 */
		public int getDrawable() {
			int categoryResId;
			switch (this) {
			case SEE:
				categoryResId = R.drawable.poi_type_1;
				break;
			case DO:
				categoryResId = R.drawable.poi_type_2;
				break;
			case EAT:
				categoryResId = R.drawable.poi_type_3;
				break;
			case DRINK:
				categoryResId = R.drawable.poi_type_4;
				break;
			case BUY:
				categoryResId = R.drawable.poi_type_5;
				break;
			case SLEEP:
				categoryResId = R.drawable.poi_type_6;
				break;
			default:
				categoryResId = R.drawable.poi_type_1;
				break;
			}
			return categoryResId;
		}

		/**
		 * Returns a string resource id, not the text itself. Resolve it through the app's
		 * Resources.
		 */
		public int getLocalName() {
			int categoryResId;
			switch (this) {
			case SEE:
				categoryResId = R.string.guide_pois_category_1_Name;
				break;
			case DO:
				categoryResId = R.string.guide_pois_category_2_Name;
				break;
			case EAT:
				categoryResId = R.string.guide_pois_category_3_Name;
				break;
			case DRINK:
				categoryResId = R.string.guide_pois_category_4_Name;
				break;
			case BUY:
				categoryResId = R.string.guide_pois_category_5_Name;
				break;
			case SLEEP:
				categoryResId = R.string.guide_pois_category_6_Name;
				break;
			default:
				categoryResId = R.string.guide_pois_category_1_Name;
				break;
			}
			return categoryResId;
		}
	}

	/**
	 * The numeric ids are used by toString and fromValue. An unknown id maps to IPHONE.
	 */
	public enum LocationOrigin {
		IPHONE(1), LAST_POSITION(2), NO_POSITION(3);

		private int locationOriginId;

		private LocationOrigin(int value) {
			locationOriginId = value;
		}

		public int getLocationOriginId() {
			return locationOriginId;
		}

		public String toString() {
			return String.valueOf(this.locationOriginId);
		}

		private static final SparseArray<LocationOrigin> STRING_MAPPING = new SparseArray<LocationOrigin>();
		static {
			LocationOrigin[] enums = LocationOrigin.values();
			for (LocationOrigin e : enums) {
				STRING_MAPPING.put(e.locationOriginId, e);
			}
		}

		/**
		 * An unknown value, such as 0, returns IPHONE rather than null.
		 */
		public static LocationOrigin fromValue(int value) {
			LocationOrigin c = STRING_MAPPING.get(value);
			return c != null ? c : IPHONE;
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
	 * Get Adr City
	 * 
	 * @return adrCity
	 */
	public String getAdrCity() {
		return adrCity;
	}

	/**
	 * Set Adr City
	 * 
	 * @param adrCity
	 *            City of the address
	 */
	public void setAdrCity(String adrCity) {
		this.adrCity = adrCity;
	}

	/**
	 * Get Adr CountryIso
	 * 
	 * @return adrCountryIso
	 */
	public String getAdrCountryIso() {
		return adrCountryIso;
	}

	/**
	 * Set Adr CountryIso
	 * 
	 * @param adrCountryIso
	 *            CountryIso of the address
	 */
	public void setAdrCountryIso(String adrCountryIso) {
		this.adrCountryIso = adrCountryIso;
	}

	/**
	 * Get Adr Street
	 * 
	 * @return adrStreet
	 */
	public String getAdrStreet() {
		return adrStreet;
	}

	/**
	 * Set Adr Street
	 * 
	 * @param adrStreet
	 *            Street of the address
	 */
	public void setAdrStreet(String adrStreet) {
		this.adrStreet = adrStreet;
	}

	/**
	 * Get Adr StreetNumber
	 * 
	 * @return adrStreetNumber
	 */
	public String getAdrStreetNumber() {
		return adrStreetNumber;
	}

	/**
	 * Set Adr StreetNumber
	 * 
	 * @param adrStreetNumber
	 *            StreetNumber of the address
	 */
	public void setAdrStreetNumber(String adrStreetNumber) {
		this.adrStreetNumber = adrStreetNumber;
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
	 * Get Category
	 * 
	 * @return category
	 */
	public Category getCategory() {
		return category;
	}

	/**
	 * Set Category
	 * 
	 * @param category
	 *            Category of the point of interest
	 */
	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * Get Comment
	 * 
	 * @return comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Set Comment
	 * 
	 * @param comment
	 *            Comment of the point of interest
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Get EndDate
	 * 
	 * @return end date
	 */
	public long getEndDate() {
		return endDate;
	}

	/**
	 * Set EndDate
	 * 
	 * @param endDate
	 *            End date of the point of interest
	 */
	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	/**
	 * Get EndDateTimeZone
	 * 
	 * @return EndDateTimeZone
	 */
	public String getEndDateTimeZone() {
		return endDateTimeZone;
	}

	/**
	 * Set EndDateTimeZone
	 * 
	 * @param endDateTimeZone
	 *            TimeZone of the end date of the point of interest
	 */
	public void setEndDateTimeZone(String endDateTimeZone) {
		this.endDateTimeZone = endDateTimeZone;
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
	 *            Accuracy of the point of interest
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
	 *            Latitude of the point of interest
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Get LocationOrigin
	 * 
	 * @return locationOrigin
	 */
	public LocationOrigin getLocationOrigin() {
		return locationOrigin;
	}

	/**
	 * Set LocationOrigin
	 * 
	 * @param locationOrigin
	 *            Origin of the location of the point of interest
	 */
	public void setLocationOrigin(LocationOrigin locationOrigin) {
		this.locationOrigin = locationOrigin;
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
	 *            Longitude of the point of interest
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Get Rating
	 * 
	 * @return rating
	 */
	public int getRating() {
		return rating;
	}

	/**
	 * Set Rating
	 * 
	 * @param rating
	 *            Rating of the point of interest
	 */
	public void setRating(int rating) {
		this.rating = rating;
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
	 *            true if the point of interest is marked as deleted
	 */
	public void setSoftDeleted(boolean softDeleted) {
		this.softDeleted = softDeleted;
	}

	/**
	 * Get StartDate
	 * 
	 * @return Start date
	 */
	public long getStartDate() {
		return startDate;
	}

	/**
	 * Set StartDate
	 * 
	 * @param startDate
	 *            StartDate of the point of interest
	 */
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	/**
	 * Get StartDateTimeZone
	 * 
	 * @return StartDateTimeZone
	 */
	public String getStartDateTimeZone() {
		return startDateTimeZone;
	}

	/**
	 * Set StartDateTimeZone
	 * 
	 * @param startDateTimeZone
	 *            TimeZone of the start date of the point of interest
	 */
	public void setStartDateTimeZone(String startDateTimeZone) {
		this.startDateTimeZone = startDateTimeZone;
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
	 * Get Title
	 * 
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set Title
	 * 
	 * @param title
	 *            Title of the point of interest
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Get journal id Identifier
	 * 
	 * @return journal id Identifier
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

	/**
	 * Get distance between point of interest and reference photo position
	 * 
	 * @return distance to photo
	 */
	public float getDistanceToPicture() {
		return distanceToPicture;
	}

	/**
	 * Set distance between point of interest and reference photo position
	 * 
	 * @param distanceToPicture
	 *            distance to photo
	 */
	public void setDistanceToPicture(float distanceToPicture) {
		this.distanceToPicture = distanceToPicture;
	}

	/**
	 * @param apiId
	 *            the apiId to set
	 */
	public void setApiId(String apiId) {
		this.apiId = apiId;
	}

	/**
	 * @return the apiId
	 */
	public String getApiId() {
		return apiId;
	}

	/**
	 * Get Photos
	 * 
	 * @return Photos
	 */
	public ArrayList<Photo> getPhotos() {
		// Returns the field itself, not a copy, and may be null.
		return photos;
	}

	/**
	 * Set Photos
	 * 
	 * @param photos
	 *            Photos
	 */
	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	/**
	 * Compares explicitly instead of subtracting, because casting a long difference to int can
	 * overflow. For example, a gap of 4294967296 ms would cast to 0. Two different POIs with the
	 * same startDate compare as 0, so a sorted set keeps only one of them.
	 */
	@Override
	public int compareTo(Poi another) {
		return (startDate > another.startDate ? 1 : (startDate < another.startDate ? -1 : 0));
	}

}
