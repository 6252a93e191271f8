/*
 * Event carrying the GuidePoi whose distance value changed, returned unchanged by getGuidePoi.
 */
package com.zalribex.android.events;

import com.zalribex.android.guide.model.GuidePoi;

public class GuidePoiDistanceFromChanged {
	
	private GuidePoi gp;
	
	public GuidePoiDistanceFromChanged(GuidePoi gp) {
		this.gp = gp;
	}
	
	public GuidePoi getGuidePoi() {
		return gp;
	}
}
