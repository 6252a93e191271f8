package com.zalribex.android;

import com.zalribex.android.guide.model.Guide;

import java.util.ArrayList;

/**
 * Hands the results of background tasks to the listeners registered with it, on the UI thread
 * where the tasks report them.
 */
public class TaskManager {

	private static TaskManager instance;

	private final ArrayList<BaseListener> listeners = new ArrayList<BaseListener>();

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public void addListener(BaseListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(BaseListener listener) {
		listeners.remove(listener);
	}

	public void onGuidesUpdated(ArrayList<Guide> guides) {
		// A copy, so a listener may unregister while it is told.
		for (BaseListener listener : new ArrayList<BaseListener>(listeners)) {
			listener.onGuidesUpdated(guides);
		}
	}
}
