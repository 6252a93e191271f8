/*
 * Builds the mixed list behind a guide's POI menu in a background task. It holds a header string
 * followed by each POI type whose count in the guide content is above zero, then a second header
 * followed by the guide's MAIN_TOPIC POIs. Elements are text, GuidePoiType values or GuidePoi
 * objects, so whoever reads the list from the GuidePoiTypeRetrievedEvent must check each element's
 * type. The database helper is obtained before the query and released once the list is built.
 */
package com.zalribex.android.guide.tasks;

import android.content.Context;

import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.api.tasks.BackgroundTask;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.events.GuidePoiTypeRetrievedEvent;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideContent;
import com.zalribex.android.guide.model.GuidePoi;

import java.util.ArrayList;
import java.util.List;

/**
 * Task to get POI Type of a guide
 */
public class GuidePoiTypeTask extends BackgroundTask<List<Object>> {

	private Context context;
	private Guide guide;
	private DatabaseHelper dbh;

	public GuidePoiTypeTask(Context context, Guide guide) {
		this.context = context;
		this.guide = guide;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected List<Object> doWorkInBackground() throws Exception {

		dbh = DatabaseHelper.getDBHelper(context);

		// List of poi for to read part
		List<GuidePoi> poisToRead = dbh.getGuidePoisByType(guide,
				GuidePoi.GuidePoiType.MAIN_TOPIC);

		// Create list with headers and items (POI types and POI)
		List<Object> items = new ArrayList<Object>();
		// When the guide has no content, the type section is left out entirely, and the list can
		// hold only the reading section or nothing at all.
		GuideContent content = guide.getContent();
		if (content != null) {
			// Types are always listed in the fixed order SEE, DO, EAT, DRINK, BUY, SLEEP. For
			// example, counts of see 3, eat 0 and sleep 2 give [header, SEE, SLEEP] once the
			// header is inserted at index 0.
			if (content.getNbPoisTypeSee() > 0) {
				items.add(GuidePoi.GuidePoiType.SEE);
			}
			if (content.getNbPoisTypeDo() > 0) {
				items.add(GuidePoi.GuidePoiType.DO);
			}
			if (content.getNbPoisTypeEat() > 0) {
				items.add(GuidePoi.GuidePoiType.EAT);
			}
			if (content.getNbPoisTypeDrink() > 0) {
				items.add(GuidePoi.GuidePoiType.DRINK);
			}
			if (content.getNbPoisTypeBuy() > 0) {
				items.add(GuidePoi.GuidePoiType.BUY);
			}
			if (content.getNbPoisTypeSleep() > 0) {
				items.add(GuidePoi.GuidePoiType.SLEEP);
			}

			// If there are poi to display, add a header
			if (items.size() > 0)
				items.add(0, context.getText(R.string.guide_PointsOfInterests).toString());
		}

		// If there are poi to read, add a header and poi
		if (poisToRead != null && poisToRead.size() > 0) {
			// This header is appended after the type section, so the reading section always
			// follows the types.
			items.add(context.getText(R.string.guide_InterestingToRead));
			for (GuidePoi gp : poisToRead) {
				items.add(gp);
			}
		}

		DatabaseHelper.releaseHelper(dbh);
		return items;
	}

	@Override
	protected void onFailed(Exception e) {
	}

	@Override
	protected void onCompleted(List<Object> result) {
		// An empty list, for a guide with no content and no main topics, is still posted.
		if (result != null && context != null) {
			MTBus.getInstance().post(new GuidePoiTypeRetrievedEvent(result));
		}
	}

	@Override
	protected void onProgressPublished(int progress, List<Object> tmpResult,
			String... values) {
	}
}
