/*
 * Event carrying a retrieved list of GuidePoi, stored by reference in the constructor and returned
 * by getPois.
 */
package com.zalribex.android.events;

import com.zalribex.android.guide.model.GuidePoi;

import java.util.List;

public class GuidePoiRetrievedEvent {

	private List<GuidePoi> pois;
	
	public GuidePoiRetrievedEvent(List<GuidePoi> pois) {
		this.pois = pois;
	}
	
	public List<GuidePoi> getPois() {
		return pois;
	}
}
