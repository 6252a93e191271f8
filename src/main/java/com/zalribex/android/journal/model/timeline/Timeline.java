/*
 * Builds a per-day view of one journal for display. refreshDays rebuilds the day list from the
 * database in four passes: POIs with photos, day descriptions, photos without a POI, and track
 * segments. Each item lands in the TimelineDay returned by getTimelineDay, which keeps days
 * ordered newest first. getTimelineForListView flattens the days into a single list and caches it
 * in objects, which getPois then reads. Because refreshDays does not clear objects, getPois after
 * a refresh returns the last flattening unless getTimelineForListView is called again.
 */
package com.zalribex.android.journal.model.timeline;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.TrackSegment;

import java.util.ArrayList;

public class Timeline {
	
	private ArrayList<TimelineDay> days=new ArrayList<TimelineDay>();
	private ArrayList<Object> objects;
	private Journal journal;
	
	public Timeline(Journal journal) {
		this.journal = journal;
	}
	
	/**
	 * Scans days in order and returns the first day whose date string matches the timestamp's
	 * date. Otherwise it inserts a new day just before the first day with an older timestamp, or
	 * at the end. For example, with day timestamps 300 and 100 on different dates, timestamp 200
	 * is inserted at index 1. The date string is computed with TimeUtils.getTimezone(), not the
	 * timezone argument; the argument is only stored on the new day.
	 */
	private TimelineDay getTimelineDay(long timestamp, String timezone, Context context) {
		int targetIndex=days.size();
		TimelineDay day;
		for (int i=0; i<days.size(); i++) {
			day = days.get(i);
			
			if (day.getStrDate().equals(TimeUtils.getStrDate(timestamp, TimeUtils.getTimezone(), context))) {
				return day;
			}
			if (day.getTimestamp()<timestamp) {
				targetIndex=i;
				break;
			}			
		}				
		day=new TimelineDay();
		day.setStrDate(TimeUtils.getStrDate(timestamp, TimeUtils.getTimezone(), context));
		day.setTimestamp(timestamp);
		day.setTimezone(timezone);
		// The loop only ever leaves targetIndex between 0 and days.size(), so this condition holds
		// each time.
		if (targetIndex>=0 && targetIndex<=days.size()) {
			days.add(targetIndex, day);
		}
		return day;	
	}
	
	private void updateTimelineWithPois(ArrayList<Poi> pois, Context context) {	
		TimelineDay day;
		for (Poi p: pois) {
			// Each POI is recorded twice: once in the day's plain pois list, and once as a
			// time-ordered section through addPoi.
			day = getTimelineDay(p.getStartDate(), p.getStartDateTimeZone(), context);
			day.getPois().add(p);
			day.addPoi(p);
		}
	}
	
	private void updateTimelineWithDayDescription(ArrayList<DayDescription> dayDescriptions, Context context) {
		TimelineDay day;
		for (DayDescription d: dayDescriptions) {
			day = getTimelineDay(d.getTimestamp(), d.getTimeZone(), context);
			day.setDayDescription(d);
		}
	}

	private void updateTimelineWithIsolatedPhotos(ArrayList<Photo> photos, Context context) {
		TimelineDay day;
		for (Photo p: photos) {
			day = getTimelineDay(p.getTimestamp(), p.getTimeZone(), context);
			day.addIsolatedPhoto(p);
		}
	}

	private void updateTimelineWithTrackPoints(ArrayList<TrackSegment> segments, Context context) {
		TimelineDay day;
		for (TrackSegment s: segments) {
			// Segments with no points are skipped, so they mark no days.
			if (s.getNbTrackPoints()>0) {
				day = getTimelineDay(s.getStartDate(), s.getStartDateTimeZone(), context);
				day.setHasTrackpoints(true);
	
				day = getTimelineDay(s.getEndDate(), s.getEndDateTimeZone(), context);
				day.setHasTrackpoints(true);
				// mark every day in between the start and end of the segment
				long nextDate = s.getStartDate() + 24*3600;
				while (nextDate < s.getEndDate()) {
					day = getTimelineDay(nextDate, s.getEndDateTimeZone(), context);
					day.setHasTrackpoints(true);
					nextDate = nextDate + 24*3600;
				}
			}
		}	
	}

	/**
	 * Replaces days with a fresh list, so earlier results are discarded. POIs are added before
	 * isolated photos so that addIsolatedPhoto can see the POI sections and avoid merging into
	 * them. The helper obtained here is released before returning.
	 */
	public Timeline refreshDays(Context context) {
		DatabaseHelper dbh = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		days=new ArrayList<TimelineDay>();
		// looking up for Poi with photos of the journal
		updateTimelineWithPois(dbh.getPoisWithPhotos(journal), context);
		// looking up for dayDescription of the journal
		updateTimelineWithDayDescription(dbh.getDayDescriptions(journal), context);
		// looking up for photos not associated to a Poi
		updateTimelineWithIsolatedPhotos(dbh.getIsolatedPhotos(journal), context);
		// looking up for TrackSegment
		updateTimelineWithTrackPoints(dbh.getSegments(journal), context);
		OpenHelperManager.releaseHelper();
		return this;
	}

	/**
	 * Emits, for each day in order, a date string, then the day itself, then its sections. A
	 * section without a POI is given a synthetic POI in place, so that every section emitted here
	 * has a POI, and later calls see it as a POI section.
	 */
	public ArrayList<Object> getTimelineForListView(Context context) {
		ArrayList<Object> objectsTemp = new ArrayList<Object>();
		for (TimelineDay td: days) {
			objectsTemp.add(TimeUtils.getStrDate(td.getTimestamp(), TimeUtils.getTimezone(), context));
			objectsTemp.add(td);
			for (TimelineDaySection s: td.getSections()) {
				if (s.getPoi() == null) {
					s.setPoi(createIsolatedPhotosPoi(s, context));
				}
				objectsTemp.add(s);
			}
		}
		objects = objectsTemp;
		return objects;
	}
	
	/**
	 * Flattens lazily if no list has been built yet. The result includes the synthetic POIs, which
	 * carry id -1.
	 */
	public ArrayList<Poi> getPois(Context context) {
		if (objects == null) {
			getTimelineForListView(context);
		}
		ArrayList<Poi> pois = new ArrayList<Poi>();
		for (Object o: objects) {
			if (o instanceof TimelineDaySection) {
				pois.add(((TimelineDaySection) o).getPoi());
			}	
		}
		return pois;
	}

	private Poi createIsolatedPhotosPoi(TimelineDaySection tds, Context context) {
		Poi p = new Poi();
		p.setComment("");
		p.setId(-1);
		p.setPhotos(tds.getPhotos());
		p.setTitle(context.getResources().getString(R.string.trip_IsolatedPhotos));
		p.setStartDate(tds.getTimestamp());
		p.setStartDateTimeZone(tds.getTimezone());
		return p;
	}
	
	public ArrayList<TimelineDay> getDays() {
		return days;
	}

	public void setDays(ArrayList<TimelineDay> days) {
		this.days = days;
	}
}
