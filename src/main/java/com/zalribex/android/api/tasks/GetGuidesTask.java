package com.zalribex.android.api.tasks;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.Utils;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.guide.model.Guide;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Refreshes the guide list from the API and merges it into the database, then hands the list to
 * the listener through fireUIThread.
 */
public class GetGuidesTask extends BaseTask {
	public interface GetGuidesTaskListener {
		public void onGuidesUpdated(ArrayList<Guide> guides);
	}

	private ArrayList<Guide> guides;
	private boolean firstTime;

	/**
	 * When firstTimeNotAsync is false, the no-connection toast and progress dialog are turned off,
	 * because local guides are shown first.
	 */
	public GetGuidesTask(Context ctx, boolean firstTimeNotAsync) {
		super(ctx);
		this.firstTime = firstTimeNotAsync;
		if (firstTimeNotAsync == false) {
			displayNoConnectionToast = false;
			displayProgressDialog = false;
		}
	}

	@Override
	protected ApiResult doApiStuffInBackground() {
		if (firstTime == false) getGuidesInDB();// first, get the local guides
		ApiResult result = new ApiSession(context).getGuides(Utils.getGuidesLang(context));

		DatabaseHelper dbh = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		if (result != null) {
			for (Guide g : result.getGuides().getGuides()) {
				if (firstTime == false) {
					// Guides stored with the same id and language are updated; a server guide
					// missing locally is inserted and added to the list, kept sorted by country, then
					// name, for the catalogue's headings and index.
					boolean stored = false;
					for (Guide dbG : guides) {
						if (dbG.getGuideId() == g.getGuideId() && dbG.getLang().equals(g.getLang())) {
							Guide guide = dbG.updateFieldsWith(g); // update field
							dbh.insertOrUpdateGuide(guide);
							stored = true;
						}
					}
					if (!stored) {
						dbh.insertOrUpdateGuide(g);
						guides.add(g);
						Collections.sort(guides);
					}
				} else {// first time => no guide in db
					dbh.insertOrUpdateGuide(g);
				}
			}
			// On a first run the list for the UI is the server's list, since the database held
			// none.
			if (firstTime) guides = result.getGuides().getGuides();
			fireUIThread(0);
		}
		OpenHelperManager.releaseHelper();
		return result;
	}

	@Override
	protected void doUIThreadStuff(int id, String... params) {// update the list of guide on UI
		// The listener gets a shallow copy, so changing it does not touch this task's list.
		tm.onGuidesUpdated((ArrayList<Guide>) guides.clone());
	}

	@Override
	protected boolean doOfflineStuffInBackground() {
		getGuidesInDB();
		return true;
	}

	private void getGuidesInDB() {
		DatabaseHelper dbh = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		guides = dbh.getGuides(Utils.getGuidesLang(context));
		OpenHelperManager.releaseHelper();
		fireUIThread(0);
	}

	@Override
	protected String getEndRequestMessage(boolean success) {
		return null; // no pop-up
	}
}
