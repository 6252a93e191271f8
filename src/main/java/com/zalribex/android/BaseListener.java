package com.zalribex.android;

import com.zalribex.android.guide.model.Guide;

import java.util.ArrayList;

/**
 * What TaskManager tells the screens registered with it.
 */
public interface BaseListener {

	void onGuidesUpdated(ArrayList<Guide> guides);
}
