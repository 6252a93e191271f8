/*
 * Represents one entry within a timeline day, built either from a POI or from a single photo. The
 * timestamp and timezone are copied from that source. getPhotos decides which photo list the
 * section exposes.
 */
package com.zalribex.android.journal.model.timeline;

import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;

import java.util.ArrayList;

public class TimelineDaySection {
	
	private long timestamp;
	private String timezone;
	private Poi poi;
	private ArrayList<Photo> photos;
	
	/**
	 * The own photos list stays null here, so photos come only from the POI.
	 */
	public TimelineDaySection(Poi p) {
		this.timestamp=p.getStartDate();
		this.timezone=p.getStartDateTimeZone();
		this.poi=p;
	}
	
	/**
	 * Starts a photo-only section whose own list holds this one photo. Later photos are appended
	 * through getPhotos.
	 */
	public TimelineDaySection(Photo p) {
		this.timestamp=p.getTimestamp();
		this.timezone=p.getTimeZone();
		this.photos= new ArrayList<Photo>();
		this.photos.add(p);
	}
	
	/**
	 * A poi's non-null photo list takes precedence over the section's own list; a poi section
	 * without photos counts 0.
	 */
	public int getNbPhotos() {
		return getPhotos() != null ? getPhotos().size() : 0;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public Poi getPoi() {
		return poi;
	}

	public void setPoi(Poi poi) {
		this.poi = poi;
	}

	public ArrayList<Photo> getPhotos() {
		// When the POI has a photo list, setPhotos has no visible effect through this getter.
		return poi != null && poi.getPhotos()!=null ? poi.getPhotos() : photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

}
