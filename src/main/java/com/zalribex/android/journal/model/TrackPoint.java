/*
 * Maps one recorded location sample to a row of the trackPoints table through ORMLite annotations.
 * The column names are public constants, so queries elsewhere can refer to them without repeating
 * string literals. Each field is declared with useGetSet, so ORMLite reads and writes it through
 * the matching getter and setter rather than directly. Renaming or removing an accessor therefore
 * breaks the mapping for that column. The class is also Serializable, with a fixed version number.
 */
package com.zalribex.android.journal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The table name comes from DT so that the annotation and any query using the constant cannot
 * drift apart.
 */
@DatabaseTable (tableName=TrackPoint.DT)
public class TrackPoint implements Serializable {
	
	public static final String DT="trackPoints";
	
	// These constants are the actual column names. Changing a value changes which column the field
	// maps to, so rows stored under the old name would no longer be read into that field.
	public static final String DF_ID = "id"; 
	public static final String DF_LATITUDE="latitude";
	public static final String DF_LONGITUDE="longitude";
	public static final String DF_ALTITUDE="altitude";
	public static final String DF_SPEED="speed";
	public static final String DF_ACCURACY="accuracy";
	public static final String DF_COURSE="course";
	public static final String DF_TIMESTAMP="timestamp";
	public static final String DF_TIME_ZONE="timeZone";
	public static final String DF_BATTERY_LEVEL="batteryLevel";
	public static final String DF_SEGMENT_ID="segmentId";
	public static final String DF_PROVIDER="provider";
	
	// Changing this value makes instances serialized earlier fail to deserialize.
	private static final long serialVersionUID = 1L;

	// generatedId lets the database assign the id when the row is created. Until then it keeps the
	// int default of 0.
	@DatabaseField(columnName=DF_ID, generatedId=true, useGetSet=true)
	private int id;
	
	@DatabaseField(columnName=DF_LATITUDE, useGetSet=true)
	private double latitude;
	
	@DatabaseField(columnName=DF_LONGITUDE, useGetSet=true)
	private double longitude;
	
	@DatabaseField(columnName=DF_ALTITUDE, useGetSet=true)
	private double altitude;
	
	@DatabaseField(columnName=DF_SPEED, useGetSet=true)
	private float speed;
	
	@DatabaseField(columnName=DF_ACCURACY, useGetSet=true)
	private float accuracy;
	
	@DatabaseField(columnName=DF_COURSE, useGetSet=true)
	private float course;
	
	@DatabaseField(columnName=DF_TIMESTAMP, useGetSet=true)
	private long timestamp;
	
	@DatabaseField(columnName=DF_TIME_ZONE, useGetSet=true)
	private String timeZone;

	/**
	 * service which fired this event.
	 */
	@DatabaseField(columnName=DF_PROVIDER, useGetSet=true)
	private String provider;
	
	@DatabaseField(columnName=DF_BATTERY_LEVEL, useGetSet=true)
	private double batteryLevel;
	
	// This is the only column declared non-nullable. Being a primitive int, it holds 0 if never
	// set, which still passes that constraint.
	@DatabaseField(columnName=DF_SEGMENT_ID, canBeNull=false, useGetSet=true)
	private int segmentId;
	
	// ormlite needs a no-arg constructor 
	public TrackPoint() {}

	public int getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id=id;
	}

	public double getLatitude() {
		return this.latitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude=latitude;
	}
	
	public double getLongitude() {
		return this.longitude;
	} 
	
	public void setLongitude(double longitude) {
		this.longitude=longitude;
	}
	
	public double getAltitude() {
		return this.altitude;
	} 
	public void setAltitude(double altitude) {
		this.altitude=altitude;
	}
	
	public float getSpeed() {
		return this.speed;
	} 
	
	public void setSpeed(float speed) {
		this.speed=speed;
	}

	public float getAccuracy() {
		return this.accuracy;
	}
	
	public void setAccuracy(float accuracy) {
		this.accuracy=accuracy;
	}
	
	public float getCourse() {
		return this.course;
	} 
	
	public void setCourse(float course) {
		this.course=course;
	}
	
	public long getTimestamp() {
		return this.timestamp;
	} 
	
	public void setTimestamp(long timestamp) {
		this.timestamp=timestamp;
	}
	
	public String getTimeZone() {
		return this.timeZone;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone=timeZone;
	}
	
	public double getBatteryLevel() {
		return this.batteryLevel;
	}
	
	public void setBatteryLevel(double batteryLevel) {
		this.batteryLevel=batteryLevel;	
	}

	public int getSegmentId() {
		return segmentId;
	}

	public void setSegmentId(int segmentId) {
		this.segmentId = segmentId;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
}
