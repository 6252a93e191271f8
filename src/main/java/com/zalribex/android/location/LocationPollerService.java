package com.zalribex.android.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.zalribex.android.journal.model.TrackSegment;

import java.util.ArrayList;

/**
 * Service started by LocationPoller on each alarm of a recording. It asks the alarm's provider
 * for one fix and broadcasts it to the alarm's EXTRA_INTENT (LocationReceiver) with EXTRA_LOCATION
 * and EXTRA_SEGMENT. If no fix comes before the timeout it broadcasts EXTRA_LASTKNOWN, or
 * EXTRA_ERROR when there is none either.
 * <br/><br/>
 * The static fields are read by GPSManager and JournalFragment: isRunning tells that a recording is
 * scheduled (set by a poll, cleared by stopRequestingLocation), journalId is the journal of that
 * recording, savedLoc the last fix received.
 */
public class LocationPollerService extends Service {

	public static boolean isRunning = false;
	public static int journalId = -1;
	public static Location savedLoc = null;

	/**
	 * Timeout of a poll when the alarm carries no interval.
	 */
	private static final int DEFAULT_TIMEOUT = 120000;

	private static PowerManager.WakeLock wakeLock = null;

	private final IBinder binder = new LocalBinder();

	private LocationManager locManager;
	private Handler handler;
	private ArrayList<Poll> polls = new ArrayList<Poll>();
	private int lastStartId;

	/**
	 * Binder handed to the clients bound to this service.
	 */
	public class LocalBinder extends Binder {
		public LocationPollerService getService() {
			return LocationPollerService.this;
		}
	}

	/**
	 * Takes the partial wake lock kept until the polls in progress have finished.
	 * @param context the context.
	 */
	static synchronized void acquireWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ZalriBex:LocationPoller");
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire();
	}

	private static synchronized void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		Intent result = intent == null ? null : (Intent) intent.getParcelableExtra(LocationPoller.EXTRA_INTENT);
		if (result == null) {
			// A restart by the system carries no alarm: the next alarm starts the next poll.
			stopIfIdle();
			return START_NOT_STICKY;
		}

		TrackSegment segment = (TrackSegment) intent.getSerializableExtra(LocationPoller.EXTRA_SEGMENT);
		if (segment != null) {
			journalId = segment.getJournalId();
		}
		isRunning = true;

		String provider = intent.getStringExtra(LocationPoller.EXTRA_PROVIDER);
		if (provider == null) {
			provider = LocationManager.GPS_PROVIDER;
		}
		int timeout = intent.getIntExtra(LocationPoller.EXTRA_REC_TIME_INTERVAL, DEFAULT_TIMEOUT);

		Poll poll = new Poll(result, segment, provider);
		polls.add(poll);
		poll.start(timeout);

		return START_NOT_STICKY;
	}

	/**
	 * Stops the polls in progress; the recording is no longer scheduled.
	 */
	public void stopRequestingLocation() {
		isRunning = false;
		for (Poll poll : new ArrayList<Poll>(polls)) {
			poll.cancel();
		}
		polls.clear();
		releaseWakeLock();
	}

	@Override
	public void onDestroy() {
		for (Poll poll : new ArrayList<Poll>(polls)) {
			poll.cancel();
		}
		polls.clear();
		releaseWakeLock();
		super.onDestroy();
	}

	private void stopIfIdle() {
		if (polls.isEmpty()) {
			releaseWakeLock();
			// Only stops when no later start is pending; bound clients keep the service alive.
			stopSelfResult(lastStartId);
		}
	}

	/**
	 * One request for a fix, answered once: by the first location, or by the timeout.
	 */
	private class Poll implements LocationListener, Runnable {

		private final Intent result;
		private final TrackSegment segment;
		private final String provider;

		Poll(Intent result, TrackSegment segment, String provider) {
			this.result = result;
			this.segment = segment;
			this.provider = provider;
		}

		void start(int timeout) {
			try {
				locManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			}
			catch (RuntimeException e) {
				// Unknown provider or no permission.
				finish(null, e.toString());
				return;
			}
			handler.postDelayed(this, timeout);
		}

		void cancel() {
			handler.removeCallbacks(this);
			locManager.removeUpdates(this);
		}

		/**
		 * The timeout: reports the last known location, or an error.
		 */
		public void run() {
			Location last = null;
			try {
				last = locManager.getLastKnownLocation(provider);
			}
			catch (RuntimeException e) {
				// Reported as an error below.
			}
			finish(null, last == null ? "Timeout and no last known location for " + provider : null, last);
		}

		public void onLocationChanged(Location location) {
			savedLoc = location;
			GPSManager.getInstance().sendFreshLocation(location);
			finish(location, null);
		}

		private void finish(Location location, String error) {
			finish(location, error, null);
		}

		private void finish(Location location, String error, Location lastKnown) {
			cancel();
			if (!polls.remove(this)) {
				return;
			}

			Intent toBroadcast = new Intent(result);
			toBroadcast.putExtra(LocationPoller.EXTRA_SEGMENT, segment);
			if (location != null) {
				toBroadcast.putExtra(LocationPoller.EXTRA_LOCATION, location);
			}
			else if (lastKnown != null) {
				toBroadcast.putExtra(LocationPoller.EXTRA_LASTKNOWN, lastKnown);
			}
			else {
				toBroadcast.putExtra(LocationPoller.EXTRA_ERROR, error);
			}
			sendBroadcast(toBroadcast);

			stopIfIdle();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {}

		public void onProviderEnabled(String provider) {}

		public void onProviderDisabled(String provider) {}
	}
}
