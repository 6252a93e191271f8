package com.zalribex.android.journal.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One recording of a journal's path, mapped by ORMLite to the table named in DT. Its points are
 * TrackPoints whose segmentId is this id; the insert trigger on trackPoints keeps nbTrackPoints,
 * endDate and endDateTimeZone up to date.
 */
@DatabaseTable (tableName=TrackSegment.DT)
public class TrackSegment implements Serializable {

	// The trigger in DatabaseHelper names this table.
	public static final String DT="trackSegments";

	public static final String DF_ID = "id";
	public static final String DF_JOURNAL_ID="journalId";
	public static final String DF_START_DATE="startDate";
	public static final String DF_START_DATE_TIME_ZONE="startDateTimeZone";
	public static final String DF_END_DATE="endDate";
	public static final String DF_END_DATE_TIME_ZONE="endDateTimeZone";
	public static final String DF_NB_TRACK_POINTS="nbTrackPoints";

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName=DF_ID, generatedId=true, useGetSet=true)
	private int id;

	@DatabaseField(columnName=DF_JOURNAL_ID, canBeNull=false, useGetSet=true)
	private int journalId;

	@DatabaseField(columnName=DF_START_DATE, useGetSet=true)
	private long startDate;

	@DatabaseField(columnName=DF_START_DATE_TIME_ZONE, useGetSet=true)
	private String startDateTimeZone;

	@DatabaseField(columnName=DF_END_DATE, useGetSet=true)
	private long endDate;

	@DatabaseField(columnName=DF_END_DATE_TIME_ZONE, useGetSet=true)
	private String endDateTimeZone;

	// A primitive, so the column is never NULL and the trigger's nbTrackPoints+1 counts from 0.
	@DatabaseField(columnName=DF_NB_TRACK_POINTS, useGetSet=true)
	private int nbTrackPoints;

	// ormlite needs a no-arg constructor
	public TrackSegment() {}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id=id;
	}

	public int getJournalId() {
		return this.journalId;
	}

	public void setJournalId(int journalId) {
		this.journalId=journalId;
	}

	public long getStartDate() {
		return this.startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate=startDate;
	}

	public String getStartDateTimeZone() {
		return this.startDateTimeZone;
	}

	public void setStartDateTimeZone(String startDateTimeZone) {
		this.startDateTimeZone=startDateTimeZone;
	}

	public long getEndDate() {
		return this.endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate=endDate;
	}

	public String getEndDateTimeZone() {
		return this.endDateTimeZone;
	}

	public void setEndDateTimeZone(String endDateTimeZone) {
		this.endDateTimeZone=endDateTimeZone;
	}

	public int getNbTrackPoints() {
		return this.nbTrackPoints;
	}

	public void setNbTrackPoints(int nbTrackPoints) {
		this.nbTrackPoints=nbTrackPoints;
	}
}
