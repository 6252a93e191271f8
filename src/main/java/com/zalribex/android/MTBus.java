package com.zalribex.android;

import com.squareup.otto.Bus;

/**
 * The app's one event bus. Events are posted and received on the main thread.
 */
public class MTBus {

	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}
}
