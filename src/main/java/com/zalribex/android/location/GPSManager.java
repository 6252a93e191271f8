package com.zalribex.android.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;

import java.util.ArrayList;

/**
 * Singleton class used to manage the GPS data(NEW TRACK POINTS) and the periodic LocationPoller alarm
 * which runs in background every preset number of seconds.
 * <br/><br/>
 */
public class GPSManager {

	/**
	 * Lazily created in getInstance(); the private constructor keeps every caller on this one
	 * shared instance.
	 */
	private static GPSManager instance;

	private PendingIntent pi = null;
	private AlarmManager mgr = null;

	private LocationManager locManager;
	private LocationListener locListener = null;

	private Location currentBestLocation;
	/**
	 * Not synchronized. The instant fixes are sent over a copy, so a listener may remove itself then;
	 * inside the other callbacks it must not add or remove observers: their for-each loops would
	 * throw ConcurrentModificationException.
	 */
	private static ArrayList<GPSListener> listeners = new ArrayList<GPSListener>();

	/**
	 * The constructor.
	 */
	private GPSManager() {}

	/**
	 * Returns the singleton instance of a GPSManager
	 * @return the instance
	 */
	public static synchronized GPSManager getInstance() {
		if (instance == null) {
			instance = new GPSManager();
		}

		return instance;
	}

	/**
	 * Creates a new track segment and schedules the LocationPoller to run repeatedly in background.
	 * @param context the context.
	 * @param journal the current journal.
	 */
	public void startService(Context context, Journal journal) {

		// The result is not used. The dialog only prompts the user, and the segment and alarm are
		// created either way.
		isGPSEnabled(context);
		TrackSegment segment = new TrackSegment();
		long timestamp = TimeUtils.getCurrentTimeInMillis();
		String timezone = TimeUtils.getTimezone();
		segment.setStartDate(timestamp);
		segment.setStartDateTimeZone(timezone);
		// The segment starts with zero length: its end date equals its start date.
		segment.setEndDate(timestamp);
		segment.setEndDateTimeZone(timezone);
		segment.setJournalId(journal.getId());

		// insert the current segment into the db
		DatabaseHelper dbh = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		// The segment is stored before it is put into the intent. LocationReceiver reads the track
		// point's segment id from that extra.
		dbh.insertOrUpdateTrackSegment(segment);
		OpenHelperManager.releaseHelper();

		mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		SharedPreferences prefs = context.getSharedPreferences("zalribex", Context.MODE_PRIVATE);

		// The preference is in seconds and the alarm needs milliseconds, e.g. the default 45
		// becomes 45000.
		int recTimeInterval = prefs.getInt("rec_time_interval", 45) * 1000;

		Intent i = new Intent(context, LocationPoller.class);
		i.putExtra(LocationPoller.EXTRA_INTENT, new Intent(context, LocationReceiver.class));
		i.putExtra(LocationPoller.EXTRA_PROVIDER, LocationManager.GPS_PROVIDER);
		i.putExtra(LocationPoller.EXTRA_SEGMENT, segment);
		i.putExtra(LocationPoller.EXTRA_REC_TIME_INTERVAL, recTimeInterval);
		// Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses this PendingIntent and
		// replaces its extras. Any change of segment or interval is then picked up by the next
		// alarm.
		pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		// The first poll fires immediately, then every recTimeInterval ms. ELAPSED_REALTIME_WAKEUP
		// wakes the device and ignores wall-clock changes.
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), recTimeInterval, pi);
	}

	public void changeRecTimeInterval(Context context) {

		if (mgr != null) {
			// The old alarm is cancelled before a new segment is started, so only one repeating
			// alarm is scheduled.
			mgr.cancel(pi);
		}

		// Only the id is set, because startService reads nothing else from the journal.
		Journal journal = new Journal();
		journal.setId(LocationPollerService.journalId);
		startService(context, journal);
	}

	/**
	 * Stops the LocationPollerService.
	 * @param context the context.
	 * @param mService the LocationPollerService instance.
	 */
	public void stopService(Context context, LocationPollerService mService) {

		if (mgr == null) {
			mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		if (pi == null) {
			// Extras are not part of PendingIntent matching, so this bare intent with the same
			// component and request code cancels an alarm scheduled earlier by startService.
			Intent i = new Intent(context, LocationPoller.class);
			pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if (mgr != null) {
			mgr.cancel(pi);
		}
		mService.stopRequestingLocation();
		mService.stopSelf();
	}

	/**
	 * Returns true if the LocationPollerService is already running for a specific journal.
	 * @param journalId the id of the journal for which we want to check if the LocationPollerService is already running.
	 * @return true if it is running, false otherwise.
	 */
	public boolean isServiceRunning(long journalId) {
		return (LocationPollerService.isRunning && LocationPollerService.journalId == journalId);
	}

	/**
	 * Returns true if the LocationPollerService is already running.
	 * @return true if it is running, false otherwise.
	 */
	public boolean isServiceRunning() {
		return LocationPollerService.isRunning;
	}

	/**
	 * Starts to receive instant location updates.
	 * @param context the context.
	 */
	public void startReceiveLocation(final Context context) {

		locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Created once and reused, so removeUpdates() in stopReceiveLocation() removes the same
		// listener that was registered here.
		if (locListener == null) {
			locListener = new LocationListener() {
				public void onLocationChanged(Location location) {

					Location newLocation = Utils.checkFixTimestamp(location);
					// if we have a better location
					if (Utils.isBetterLocation(newLocation, currentBestLocation, context)) {
						currentBestLocation = newLocation;

						// notify all the registered observers, over a copy since one may remove itself
						for (GPSListener l : new ArrayList<GPSListener>(listeners)) {
							l.receiveMoreAccurateLocation(newLocation);
						}
					}
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {}

				public void onProviderEnabled(String provider) {}

				public void onProviderDisabled(String provider) {}
			};
		}

		// Zero time and distance deliver every fix. Both providers feed one listener, and
		// isBetterLocation() decides which fix is kept.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
	}

	/**
	 * Stops receiving instant location updates.
	 */
	public void stopReceiveLocation() {
		if (locManager != null) {
			locManager.removeUpdates(locListener);
		}
		// Cleared so the first fix of the next session is not compared against a stale location.
		currentBestLocation = null;
	}

	/**
	 * Checks if the GPS is enabled. If not, it shows a dialog.
	 * @param context the context.
	 * @return true if the allowed location providers setting could be read, false otherwise.
	 */
	public boolean isGPSEnabled(final Context context) {
		String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// A null setting is treated as GPS disabled, so the dialog is shown.
		if (provider == null || !provider.contains("gps")) { //if gps is disabled
			Utils.createDialog(context, null, context.getResources().getString(R.string.trip_GpsWarningMessage))
					.setPositiveButton(R.string.common_Ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(intent);
				}
			}).create().show();
		}

		// True whenever the setting could be read, even if "gps" is not listed.
		return provider != null;
	}

	/**
	 * Sends a new location to all the registered observers.
	 * @param location the new location.
	 */
	public void sendFreshLocation(Location location) {
		// update the location
		currentBestLocation = location;

		// notify all the registered observers
		for (GPSListener l : listeners) {
			// Unlike the instant listener, this replaces currentBestLocation and notifies without
			// any isBetterLocation() check.
			l.receiveMoreAccurateLocation(location);
		}
	}

	/**
	 * Sends a new track point to all the registered observers.
	 * @param trackPoint the new track point.
	 */
	public void sendNewTrackPoint(TrackPoint trackPoint) {
		// notify all the registered observers
		for (GPSListener l : listeners) {
			l.onNewTrackPoint(trackPoint);
		}
	}

	/**
	 * Adds an observer listening for GPS updates.
	 * @param listener the GPS listener.
	 */
	public void addObserver(GPSListener listener) {
		// Duplicates are allowed. A listener added twice is notified twice, and removeObserver
		// removes only one entry.
		listeners.add(listener);
	}

	/**
	 * This interface needs to be implemented in order to receive GPS updates.
	 */
	public interface GPSListener {
		/**
		 * Is called when a new more accurate location is found
		 * @param location the newly found more accurate location
		 */
		void receiveMoreAccurateLocation(Location location);

		/**
		 * Is called when a new track point has been created
		 * @param trackPoint the newly created TrackPoint
		 */
		void onNewTrackPoint(TrackPoint trackPoint);
	}

	/**
	 * Removes an observer listening for GPS updates.
	 * @param listener the GPS listener.
	 */
	public void removeObserver(GPSListener listener) {
		listeners.remove(listener);
	}
}
