/*
 * Loads a guide's points of interest of one type in a background task and passes the list on as it
 * comes from the database, without grouping. On success, onCompleted posts it as a
 * GuidePoiRetrievedEvent. A query exception ends in the empty onFailed, so no event is posted
 * then.
 */
package com.zalribex.android.guide.tasks;

import android.content.Context;

import com.zalribex.android.MTBus;
import com.zalribex.android.api.tasks.BackgroundTask;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.events.GuidePoiRetrievedEvent;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuidePoi;

import java.util.List;

/** 
 * Task to get POI of a guide 
 */
public class GuidePoiTask extends BackgroundTask<List<GuidePoi>> {
	
	private Context context;
	private Guide guide;
	private GuidePoi.GuidePoiType guidePoiType;
	private DatabaseHelper dbh;
	
	public GuidePoiTask(Context context, Guide guide, GuidePoi.GuidePoiType guidePoiType) {
		this.context = context;
		this.guide = guide;
		this.guidePoiType = guidePoiType;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected List<GuidePoi> doWorkInBackground() throws Exception {
		// The helper is taken and released around the one query, so it is never held after the
		// method returns.
		dbh = DatabaseHelper.getDBHelper(context);
		try {
			return dbh.getGuidePoisByType(guide, guidePoiType);
		} finally {
			DatabaseHelper.releaseHelper(dbh);
		}
	}

	@Override
	protected void onFailed(Exception e) {
	}

	@Override
	protected void onCompleted(List<GuidePoi> result) {
		// Both a null list from the query and a null context skip the event. An empty list is
		// still posted.
		if (context!=null && result != null) {
			MTBus.getInstance().post(new GuidePoiRetrievedEvent(result));
		}
	}

	@Override
	protected void onProgressPublished(int progress, List<GuidePoi> tmpResult, String... values) {
	}
}
