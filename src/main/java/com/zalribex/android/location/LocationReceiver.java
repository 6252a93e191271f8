/*
 * Turns each broadcast from the location poller into a stored track point. A fresh fix is copied,
 * with battery level, timezone and the segment id, into a TrackPoint, saved through the database
 * helper and then pushed to GPSManager's observers. A last-known fallback or an error string only
 * produces a log line. The segment extra must be present whenever a fresh fix arrives, since its
 * id links the point to the segment GPSManager inserted when polling started.
 */
package com.zalribex.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;

/**
 * Class used to receive location update broadcasts from LocationPoller and store them as track points.
 * <br/><br/>
 */
public class LocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle b = intent.getExtras();
		// Only this fresh fix is stored; when it is absent, the last-known location is tried next.
		Location loc = (Location) b.get(LocationPoller.EXTRA_LOCATION);

		String msg = null;

		if (loc == null) {
			loc = (Location) b.get(LocationPoller.EXTRA_LASTKNOWN);

			if (loc == null) {
				msg = intent.getStringExtra(LocationPoller.EXTRA_ERROR);
			}
			else {
				// A last-known fallback is only logged as a timeout and never saved as a track
				// point.
				msg = "TIMEOUT, lastKnown=" + loc.toString();
			}
		}
		else {
			msg = "Loc : Lat: " + loc.getLatitude() + "  Lng: " + loc.getLongitude() + "\nAccuracy : "
					  + loc.getAccuracy() + "\n-----------";

			TrackPoint trackPoint = new TrackPoint();
			trackPoint.setAltitude(loc.getAltitude());
			trackPoint.setLatitude(loc.getLatitude());
			trackPoint.setLongitude(loc.getLongitude());
			TrackSegment segment = (TrackSegment) intent.getSerializableExtra(LocationPoller.EXTRA_SEGMENT);
			trackPoint.setSegmentId(segment.getId());
			trackPoint.setSpeed(loc.getSpeed());
			// The timestamp goes through Utils.checkFixTimestamp, the same adjustment GPSManager
			// applies to instant fixes.
			trackPoint.setTimestamp(Utils.checkFixTimestamp(loc).getTime());
			trackPoint.setBatteryLevel(getBatteryLevel(context));
			trackPoint.setAccuracy(loc.getAccuracy());
			trackPoint.setCourse(loc.getBearing());
			trackPoint.setTimeZone(TimeUtils.getTimezone());
			trackPoint.setProvider(loc.getProvider());

			// insert the track point into the database
			DatabaseHelper dbh = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			dbh.insertOrUpdateTrackPoint(trackPoint);
			OpenHelperManager.releaseHelper();

			// send the new track point to all the registered observers
			GPSManager.getInstance().sendNewTrackPoint(trackPoint);
		}

		if (msg == null) {
			// Reached when neither location extra nor an error string is present.
			msg = "Invalid broadcast received!";
		}

		Log.e("ZalriBex", msg);
	}

	/**
	 * Returns the battery level.
	 * @param context the context.
	 * @return the battery level.
	 */
	public double getBatteryLevel(Context context) {
		// A null receiver returns the sticky battery broadcast without registering anything.
		Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		double scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		double level = -1;
		// A missing extra defaults to -1, so -1 is returned; otherwise a fraction, e.g. level 45
		// on scale 100 gives 0.45.
		if (rawlevel >= 0 && scale > 0) {
			level = rawlevel / scale;
		}

		return level;
	}
}
