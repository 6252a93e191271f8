/*
 * Event carrying the single GuidePoi that was selected on the guide map.
 */
package com.zalribex.android.events;

import com.zalribex.android.guide.model.GuidePoi;

public class GuideMapPoiSelectedEvent {

	private GuidePoi gp;
	
	public GuideMapPoiSelectedEvent(GuidePoi gp) {
		this.gp = gp;
	}
	
	public GuidePoi getGuidePoi() {
		return gp;
	}
}
