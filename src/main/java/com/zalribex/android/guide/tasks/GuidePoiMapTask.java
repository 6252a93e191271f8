/*
 * Loads a guide's points of interest of one type from the database in a background task and groups
 * them by minimum zoom level. doWorkInBackground builds a map from each minimum zoom to the POIs
 * that share it. onCompleted posts that map as a GuideMapPoiRetrievedEvent. onFailed does nothing,
 * so a failed query posts no event.
 */
package com.zalribex.android.guide.tasks;

import android.content.Context;

import com.zalribex.android.MTBus;
import com.zalribex.android.api.tasks.BackgroundTask;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.events.GuideMapPoiRetrievedEvent;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuidePoi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task to get POI of a guide for the guide map
 */
public class GuidePoiMapTask extends BackgroundTask<Map<Integer, List<GuidePoi>>> {
	
	private Context context;
	private Guide guide;
	private GuidePoi.GuidePoiType guidePoiType;
	private DatabaseHelper dbh;
	
	public GuidePoiMapTask(Context context, Guide guide, GuidePoi.GuidePoiType guidePoiType) {
		this.context = context;
		this.guide = guide;
		this.guidePoiType = guidePoiType;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Map<Integer, List<GuidePoi>> doWorkInBackground() throws Exception {
		
		// Create list with a hashmap (key= zoom level, value= list of poi)
		
		dbh = DatabaseHelper.getDBHelper(context);
		// Keys are the POIs' minimum zoom levels, and each list keeps the order the database
		// returned. For example, POIs a(10), b(12), c(10) give {10: [a, c], 12: [b]}.
		Map<Integer, List<GuidePoi>> guidePois = new HashMap<Integer, List<GuidePoi>>();
		
		List<GuidePoi> pois = dbh.getGuidePoisByType(guide, guidePoiType);
		for (GuidePoi gp : pois) {
			// The first POI seen at a zoom level finds no list, so one is created and stored
			// before the POI is added. Later POIs at that level append to the same list.
			List<GuidePoi> poisByZoomLevel = guidePois.get(gp.getMinZoom());
			if (poisByZoomLevel == null) {
				poisByZoomLevel = new ArrayList<GuidePoi>();
				guidePois.put(gp.getMinZoom(), poisByZoomLevel);
			}
			poisByZoomLevel.add(gp);
		}

		
		return guidePois;
	}

	@Override
	protected void onFailed(Exception e) {
	}

	@Override
	protected void onCompleted(Map<Integer, List<GuidePoi>> result) {
		// A guide with no POI of this type still yields an empty map, and that map is posted. Only
		// a null context stops the event.
		if (context!=null && result != null) {
			MTBus.getInstance().post(new GuideMapPoiRetrievedEvent(result));
		}
	}

	@Override
	protected void onProgressPublished(int progress, Map<Integer, List<GuidePoi>> tmpResult, String... values) {
	}
}
