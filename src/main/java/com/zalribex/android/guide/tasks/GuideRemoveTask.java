package com.zalribex.android.guide.tasks;

import android.app.ProgressDialog;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.api.tasks.BackgroundTask;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.events.GuideRemovedEvent;
import com.zalribex.android.guide.model.Guide;

/**
 * Removes a guide's stored content behind a blocking progress dialog, then posts
 * GuideRemovedEvent.
 */
public class GuideRemoveTask  extends BackgroundTask<Void>{

	private DatabaseHelper dbh;
	private ProgressDialog pd;
	private Guide guide;
	private Context context;
	
	public GuideRemoveTask(final Context context, Guide guide){
		super();
		this.context=context;
		this.guide=guide;
	}
	

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		// The dialog cannot be dismissed by the user; only onCompleted or onFailed closes it.
		pd.setCancelable(false);
		pd.setMessage(context.getResources().getString(R.string.subscription_WaitingMessage));
		pd.show();
		
	}

	@Override
	protected Void doWorkInBackground() throws Exception {
		if (dbh == null) {
			// A helper taken from OpenHelperManager must be paired with releaseHelper, as done
			// below.
			dbh = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		}
		try {
			dbh.removeGuideContent(guide);
		} finally {
			if (dbh != null) {
				OpenHelperManager.releaseHelper();
				dbh = null;
			}
		}
		
		
		return null;
	}

	@Override
	protected void onFailed(Exception e) {
		if (pd != null) {
			pd.dismiss();
		}
		// A guide left without content (the files are deleted after the database rows) is removed
		// all the same, so the screens hear of it.
		if (guide.getContent() == null) {
			MTBus.getInstance().post(new GuideRemovedEvent(guide));
		}
	}

	@Override
	protected void onCompleted(Void result) {
		
		// Dismiss the progress dialog
		if (pd != null) {
			pd.dismiss();
		}
		
		// Send an event of removed guide
		MTBus.getInstance().post(new GuideRemovedEvent(guide));

	}

	@Override
	protected void onProgressPublished(int progress, Void tmpResult,
			String... values) {

	}

}
