/*
 * Imports chosen gallery images into a journal as public photos attached to one POI, behind a
 * non-cancellable progress dialog. Each path is stored through PhotoUtils and saved as a photo
 * row. onCompleted then dismisses the dialog and posts GalleryImportFinishedEvent.
 */
package com.zalribex.android.api.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.zalribex.android.MTBus;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.events.GalleryImportFinishedEvent;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.Privacy;

public class ImportGalleryPhotosTask extends BackgroundTask<Void> {
	private ProgressDialog pd;
	private String[] paths;
	private Journal journal;
	private Context context;
	private Poi poi;

	public ImportGalleryPhotosTask(Context ctx, String[] paths, Journal j, Poi p) {
		this.paths = paths;
		this.journal = j;
		this.poi = p;
		context = ctx;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setCancelable(false);
		// The number of paths fills the message's format argument.
		pd.setMessage(context.getResources().getString(R.string.camera_import_ImportingPhotos, paths.length));
		pd.show();
	}

	@Override
	protected void onProgressPublished(int progress, Void tmpResult, String... values) {
	}

	@Override
	protected void onFailed(Exception e) {
	}

	@Override
	protected void onCompleted(Void values) {
		if (pd != null) pd.dismiss();
		MTBus.getInstance().post(new GalleryImportFinishedEvent());
	}

	@Override
	protected Void doWorkInBackground() throws Exception {
		DatabaseHelper dbh = DatabaseHelper.getDBHelper(context);
		try {
			for (String path : paths) {
				// Metadata is read from the original path before handlePhotoResult returns the
				// path the photo is saved under. The context must be an Activity, or this cast
				// throws.
				Photo p = PhotoUtils.getPhotoImportedInfos(path, (Activity) context);
				path = PhotoUtils.handlePhotoResult(path, journal, context, true);
				p.setPoiId(poi.getId());
				p.setPath(path);
				p.setTimeZone(TimeUtils.getUTCTimezone());
				p.setPrivacy(Privacy.PUBLIC);
				// The viewer edits captions and reads them as non-null, as the edition screen saves them.
				p.setCaption("");
				p.setJournalId(journal.getId());
				dbh.insertOrUpdatePhoto(p, false);
			}
		} finally {
			// The helper is released even when one photo fails; photos inserted before the failure
			// stay in the database.
			DatabaseHelper.releaseHelper(dbh);
		}
		return null;
	}
}
