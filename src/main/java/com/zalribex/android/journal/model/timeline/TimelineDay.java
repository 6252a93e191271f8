/*
 * Holds one day of the timeline: its date label, timestamp, timezone, optional day description, a
 * track-point flag and an ordered list of sections. All three add methods place a new section
 * before the first section with an earlier timestamp, which keeps sections newest first. The two
 * photo methods first try to merge into the section at that position. The pois and photos lists
 * are kept alongside but are not used by the add methods.
 */
package com.zalribex.android.journal.model.timeline;

import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;

import java.util.ArrayList;

public class TimelineDay {
	
	private String strDate;
	private long timestamp;
	private String timezone;
	private DayDescription dayDescription;
	private ArrayList<Poi> pois;
	private ArrayList<Photo> photos;
	private ArrayList<TimelineDaySection> sections;
	private boolean hasTrackpoints;
	
	/**
	 * Lists start empty, so the getters return null only if a setter was given null.
	 */
	public TimelineDay() {
		pois=new ArrayList<Poi>();
		photos=new ArrayList<Photo>();
		sections=new ArrayList<TimelineDaySection>();
	}
	
	/**
	 * With section timestamps 500 and 300, a POI starting at 400 goes to index 1. A POI with an
	 * equal timestamp goes after the existing section.
	 */
	public void addPoi(Poi p) {
		int nbSections=sections.size();
		int targetIndex=nbSections;
		TimelineDaySection section;
		for (int i=0; i<nbSections; i++) {
			section=sections.get(i);
			if (section.getTimestamp()<p.getStartDate()) {
				targetIndex=i;
				break;
			}
		}
		section = new TimelineDaySection(p);		
		sections.add(targetIndex, section);
	}
	
	/**
	 * The photo joins the section at the insertion point, which is the newer-to-older boundary's
	 * older neighbour, whenever that section's getPhotos is non-null. This includes a POI section
	 * whose POI has photos. Otherwise a new photo section is inserted there.
	 */
	public void addPhoto(Photo p) {
		boolean inserted=false;
		int nbSections=sections.size();
		int targetIndex=nbSections;
		TimelineDaySection section;
		for (int i=0; i<nbSections; i++) {
			section=sections.get(i);
			if (section.getTimestamp()<p.getTimestamp()) {
				targetIndex=i;
				break;
			}
		}
		if (targetIndex<sections.size()) {
			section=sections.get(targetIndex);
			if (section.getPhotos()!=null) {
				inserted = true;
				section.getPhotos().add(p);
			}
		}
		if (!inserted) {
			section = new TimelineDaySection(p);		
			sections.add(targetIndex, section);
		}
	}
	
	/**
	 * Same placement as addPhoto, but it merges only into a section with no POI. This keeps photos
	 * without a POI out of POI sections.
	 */
	public void addIsolatedPhoto(Photo p) {
		boolean inserted=false;
		int nbSections=sections.size();
		int targetIndex=nbSections;
		TimelineDaySection section;
		for (int i=0; i<nbSections; i++) {
			section=sections.get(i);
			if (section.getTimestamp()<p.getTimestamp()) {
				targetIndex=i;
				break;
			}
		}
		if (targetIndex<sections.size()) {
			section=sections.get(targetIndex);
			if (section.getPhotos()!=null && section.getPoi()==null) {
				inserted = true;
				section.getPhotos().add(p);
			}
		}
		if (!inserted) {
			section = new TimelineDaySection(p);		
			sections.add(targetIndex, section);
		}
	}
	

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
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

	public DayDescription getDayDescription() {
		return dayDescription;
	}

	public void setDayDescription(DayDescription dayDescription) {
		this.dayDescription = dayDescription;
	}

	public ArrayList<Poi> getPois() {
		return pois;
	}

	public void setPois(ArrayList<Poi> pois) {
		this.pois = pois;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	public ArrayList<TimelineDaySection> getSections() {
		return sections;
	}

	public void setSections(ArrayList<TimelineDaySection> sections) {
		this.sections = sections;
	}

	public boolean hasTrackpoints() {
		return hasTrackpoints;
	}

	public void setHasTrackpoints(boolean hasTrackpoints) {
		this.hasTrackpoints = hasTrackpoints;
	}
}
