/*
 * Fills the database with a large synthetic journal. One image is downloaded and saved once, then
 * copied for every photo of every POI across DAYS days, and each day also gets a track segment
 * with its track points. The work runs behind a non-cancellable dialog that onCompleted dismisses.
 */
package com.zalribex.android.api.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.BitmapUtils;
import com.zalribex.android.FileUtils;
import com.zalribex.android.MTLog;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.Privacy;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class StressTestTask extends BackgroundTask<Void> {
	/**
	 * With these values, one run creates 70 POIs, 350 photo files and rows, 14 track segments and
	 * 1,400 track points.
	 */
	private static final int POIS_PER_DAY = 5;
	private static final int TRACK_POINTS_BY_DAY = 100;
	private static final int IMAGES_PER_POI = 5;
	private static final int DAYS = 14;
	private ProgressDialog pd;
	private Context context;

	public StressTestTask(Context ctx) {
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
	protected void onProgressPublished(int progress, Void tmpResult, String... values) {
	}

	@Override
	protected void onFailed(Exception e) {
	}

	@Override
	protected void onCompleted(Void values) {
		if (pd != null) pd.dismiss();
	}

	@Override
	protected Void doWorkInBackground() throws Exception {
		DatabaseHelper dbh = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		// get image to copy
		String resource = "http://cdn.photos.example/trips/photos/large/12070_38f7e8b95c01816ba5a84321f6fc0e49.jpg";
		// The image is decoded and saved to external storage once; every later photo is a file
		// copy of that saved image.
		InputStream in = new URL(resource).openConnection().getInputStream();
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		File source = FileUtils.createNewFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/stresstest/image.jpg");
		BitmapUtils.save(source, b);

		// generate journal
		long timestamp = TimeUtils.getCurrentTimeInMillis();
		Journal j = new Journal();
		j.setTitle("Stress test");
		j.setParticipantsType(Journal.Participants.ALONE);
		// The journal starts DAYS days before now: 14 × 86,400,000 ms earlier.
		j.setTimestamp(timestamp - DAYS * 86400000L);
		j.setType(Journal.Type.VOYAGE);
		dbh.insertOrUpdateJournal(j);
		for (int i = 0; i < DAYS; i++) {

			for (int poiIndex = 0; poiIndex < POIS_PER_DAY; poiIndex++) {
				Poi p = new Poi();
				p.setAccuracy(0);
				p.setAdrCity("sef");
				p.setAdrCountryIso("fr");
				p.setAdrStreet("qsf");
				p.setAdrStreetNumber("5");
				p.setAltitude(0);
				p.setComment("trop KOOL");
				p.setEndDate(0);
				p.setLatitude(0);
				p.setLongitude(0);
				p.setRating(0);
				p.setStartDateTimeZone("fr");
				// Each POI takes the current running timestamp, which moves back after every POI.
				p.setStartDate(timestamp);
				p.setTitle("stress test poi " + poiIndex);
				p.setCategory(Poi.Category.DO);
				p.setJournalId(j.getId());
				// The photos below read p.getId() after this insert.
				dbh.insertOrUpdatePoi(p, false);

				for (int k = 0; k < IMAGES_PER_POI; k++) {
					// File names combine the day, POI and image indexes, so no copy overwrites
					// another: day 2, POI 3, image 1 gives 2_3_1_image.jpg.
					String dest = Environment.getExternalStorageDirectory().getAbsolutePath() + "/stresstest/" + i + "_" + poiIndex + "_" + k + "_image.jpg";
					FileUtils.copy(source, FileUtils.createNewFile(dest));
					Photo ph = new Photo();
					ph.setTimestamp(timestamp);
					ph.setPath(dest);
					ph.setPoiId(p.getId());
					ph.setJournalId(j.getId());
					ph.setAccuracy(0);
					ph.setAltitude(0);
					ph.setCaption("42");
					ph.setLatitude(0);
					ph.setLongitude(0);
					ph.setPrivacy(Privacy.PRIVATE);
					dbh.insertOrUpdatePhoto(ph, false);
					MTLog.d("image " + k);
				}

				// Steps back a fifth of a day per POI, 17,280,000 ms. Each day's five POIs span
				// one day, and the 70 steps walk back 14 days from now.
				timestamp -= 86400000L / POIS_PER_DAY;
				MTLog.d("poi " + poiIndex);
			}

			// tracking
			TrackSegment s = new TrackSegment();
			s.setJournalId(j.getId());
			s.setStartDate(j.getTimestamp());
			dbh.insertOrUpdateTrackSegment(s);
			for (int l = 0; l < TRACK_POINTS_BY_DAY; l++) {
				TrackPoint tp = new TrackPoint();
				tp.setSegmentId(s.getId());
				tp.setTimestamp(j.getTimestamp());
				dbh.insertOrUpdateTrackPoint(tp);
			}

			MTLog.d("day " + i);
		}

		if (dbh != null) OpenHelperManager.releaseHelper();
		return null;
	}
}
