package com.zalribex.android.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.BaseListener;
import com.zalribex.android.MTBus;
import com.zalribex.android.TaskManager;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.guide.model.Guide;

import java.util.ArrayList;

/**
 * The screens' fragment. From onCreate to onDestroy it receives the events of MTBus, since they
 * are posted while its activity may lie under another one, and what TaskManager hands on.
 */
public class BaseFragment extends SherlockFragment implements BaseListener {

	private DatabaseHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MTBus.getInstance().register(this);
		TaskManager.getInstance().addListener(this);
	}

	@Override
	public void onDestroy() {
		MTBus.getInstance().unregister(this);
		TaskManager.getInstance().removeListener(this);
		synchronized (this) {
			if (dbHelper != null) {
				OpenHelperManager.releaseHelper();
				dbHelper = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * The database helper, held until onDestroy; it may be asked for from a worker thread.
	 */
	protected synchronized DatabaseHelper getDBHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		}
		return dbHelper;
	}

	public void setActionBarTitle(int resId) {
		getSherlockActivity().getSupportActionBar().setTitle(resId);
	}

	public void setActionBarTitle(String title) {
		getSherlockActivity().getSupportActionBar().setTitle(title);
	}

	/**
	 * @return true when the fragment handled Back
	 */
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onGuidesUpdated(ArrayList<Guide> guides) {
	}
}
