/*
 * Keeps one upload task per process and fans its callbacks out to any number of screens. The task
 * and its journal are static. initTask builds a task only when none is running and executeTask
 * starts it, so callers go getInstance, addObserver, initTask, then executeTask. The manager
 * itself is the task's listener and forwards each message, progress and finish event to every
 * observer in registration order.
 */
package com.zalribex.android.api;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.zalribex.android.api.entities.Account;
import com.zalribex.android.api.tasks.UploadTask;
import com.zalribex.android.api.tasks.UploadTask.UploadListener;
import com.zalribex.android.journal.model.Journal;

import java.util.ArrayList;

public class UploadManager implements UploadListener {
	
	private static UploadManager instance = null;
	private static UploadTask task;
	private static Journal journal;
	private ArrayList<UploadListener> listeners;
	
	private UploadManager() {
		this.listeners = new ArrayList<UploadListener>();
	}
	
	public synchronized static UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		
		return instance;
	}
	
	public void addObserver(UploadListener listener) {
		this.listeners.add(listener);
		// An observer added while an upload runs asks the task to reconnect.
		if (this.isTaskRunning()) {
			task.reconnect();
		}
	}
	
	public void removeObserver(UploadListener listener) {
		this.listeners.remove(listener);
	}
	
	public static boolean isTaskRunning() {
		return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
	}
	
	public UploadManager initTask(Fragment fragment, Journal journal, Account account, boolean sendOriginals) {
		// While a task runs, the arguments are ignored and the current task and journal are kept.
		if (!this.isTaskRunning()) {
			this.journal = journal;
			task = new UploadTask(fragment, journal, account, this, sendOriginals);
		}
		
		return this;
	}
	
	public boolean executeTask() {
		if (task != null && !this.isTaskRunning()) {
			task.execute();
			return true;
		}
		return false;
		
	}
	
	public static Journal getJournal() {
		return journal;
	}
	
	@Override
	public void onMessage(String message) {
		// Observers must not add or remove themselves here, since changing the list during this
		// loop throws ConcurrentModificationException.
		for (UploadListener listener : this.listeners) {
			listener.onMessage(message);
		}
	}

	@Override
	public void onProgress(int progress) {
		for (UploadListener listener : this.listeners) {
			listener.onProgress(progress);
		}
	}

	@Override
	public void onUploadFinish(boolean success) {
		for (UploadListener listener : this.listeners) {
			listener.onUploadFinish(success);
		}
	}

}
