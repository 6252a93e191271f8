/*
 * Event carrying the GuidePoi that was favorited, set once in the constructor.
 */
package com.zalribex.android.events;

import com.zalribex.android.guide.model.GuidePoi;

public class GuidePoiFavoritedEvent {

	private GuidePoi gp;
	
	public GuidePoiFavoritedEvent(GuidePoi gp) {
		this.gp = gp;
	}
	
	public GuidePoi getGuidePoi() {
		return gp;
	}
}
