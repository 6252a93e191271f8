/*
 * Lists the device's images that have both a mini thumbnail and an existing file, generating
 * missing thumbnails along the way. All MediaStore work runs in doWorkInBackground through the
 * Activity passed as context. onCompleted dismisses the blocking dialog and posts the list in
 * GalleryLoadingFinishedEvent.
 */
package com.zalribex.android.api.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.events.GalleryLoadingFinishedEvent;
import com.zalribex.android.journal.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadGalleryPhotosTask extends BackgroundTask<List<Photo>> {

	private ProgressDialog pd;
	private Context context;

	public LoadGalleryPhotosTask(Context ctx) {
		context = ctx;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setCancelable(false);
		pd.setMessage(context.getResources().getString(R.string.subscription_WaitingMessage));
		pd.show();
	}

	@Override
	protected void onProgressPublished(int progress, List<Photo> tmpResult, String... values) {
	}

	@Override
	protected void onFailed(Exception e) {
	}

	@Override
	protected void onCompleted(List<Photo> values) {
		if (pd != null) pd.dismiss();
		MTBus.getInstance().post(new GalleryLoadingFinishedEvent(values));
	}

	@Override
	protected List<Photo> doWorkInBackground() throws Exception {
		Activity activity = (Activity) context;

		List<Photo> photos = new ArrayList<Photo>();
		String[] columns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };

		// Rows come back in ascending _ID order. managedQuery hands the cursor's lifecycle to the
		// Activity, so it is not closed here.
		Cursor cursorPhoto = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media._ID);

		int idColumnIndex = cursorPhoto.getColumnIndex(MediaStore.Images.Media._ID);
		int dataColumnIndex = cursorPhoto
				.getColumnIndex(MediaStore.Images.Media.DATA);

		// Rows are read by position. A row is kept only if it ends up with a thumbnail path and
		// its DATA file exists; otherwise it is dropped silently.
		for (int i = 0; i < cursorPhoto.getCount(); i++) {
			Photo p = new Photo();
			cursorPhoto.moveToPosition(i);
			int id = cursorPhoto.getInt(idColumnIndex);

			Cursor cursorThumbnail = MediaStore.Images.Thumbnails.queryMiniThumbnail(activity.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			boolean thumbnailPresent = false;
			if (cursorThumbnail != null && cursorThumbnail.getCount() > 0) {
				cursorThumbnail.moveToFirst();
				String thumbFileName = cursorThumbnail.getString(cursorThumbnail.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
				File f = new File(thumbFileName);
				// A thumbnail row whose file no longer exists counts as absent, so it is
				// regenerated below.
				if (f.exists()) thumbnailPresent = true;
			}
			if (!thumbnailPresent || cursorThumbnail == null || cursorThumbnail.getCount() == 0)
			{
				if (cursorThumbnail != null) cursorThumbnail.close();
				// getThumbnail makes MediaStore create the mini thumbnail as a side effect. The
				// returned bitmap is discarded, and the row is queried again to get its path.
				MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
				cursorThumbnail = MediaStore.Images.Thumbnails.queryMiniThumbnail(activity.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			}

			if (cursorThumbnail != null && cursorThumbnail.getCount() > 0) {
				cursorThumbnail.moveToFirst();
				String thumbFileName = cursorThumbnail.getString(cursorThumbnail.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
				p.setThumbnailPath(thumbFileName);
				String picPath = cursorPhoto.getString(dataColumnIndex);
				File f = new File(picPath);
				if (f.exists()) {
					p.setPath(picPath);
					photos.add(p);
				}
			}
			// The thumbnail cursor is closed for every row, including a re-queried one.
			if (cursorThumbnail != null) cursorThumbnail.close();
		}
		return photos;
	}
}
