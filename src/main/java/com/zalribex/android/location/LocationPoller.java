package com.zalribex.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the repeating alarm that GPSManager.startService schedules. Each alarm hands its
 * extras (EXTRA_INTENT, EXTRA_PROVIDER, EXTRA_SEGMENT, EXTRA_REC_TIME_INTERVAL) to
 * LocationPollerService, which gets one fix and broadcasts it to the EXTRA_INTENT receiver.
 * <br/><br/>
 */
public class LocationPoller extends BroadcastReceiver {

	public static final String EXTRA_INTENT = "com.commonsware.cwac.locpoll.EXTRA_INTENT";
	public static final String EXTRA_PROVIDER = "com.commonsware.cwac.locpoll.EXTRA_PROVIDER";
	public static final String EXTRA_SEGMENT = "com.commonsware.cwac.locpoll.EXTRA_SEGMENT";
	public static final String EXTRA_REC_TIME_INTERVAL = "com.commonsware.cwac.locpoll.EXTRA_REC_TIME_INTERVAL";
	public static final String EXTRA_LOCATION = "com.commonsware.cwac.locpoll.EXTRA_LOCATION";
	public static final String EXTRA_LASTKNOWN = "com.commonsware.cwac.locpoll.EXTRA_LASTKNOWN";
	public static final String EXTRA_ERROR = "com.commonsware.cwac.locpoll.EXTRA_ERROR";

	@Override
	public void onReceive(Context context, Intent intent) {
		// An alarm without the receiver to report to cannot be served.
		if (intent.getParcelableExtra(EXTRA_INTENT) == null) {
			return;
		}

		// The service holds a wake lock while it waits for the fix, so the device does not sleep
		// between this alarm and the result.
		LocationPollerService.acquireWakeLock(context);

		Intent service = new Intent(context, LocationPollerService.class);
		service.putExtras(intent);
		context.startService(service);
	}
}
