/*
 * Event carrying guide points of interest grouped in a map from Integer keys to GuidePoi lists;
 * the map is stored by reference and returned by getPois.
 */
package com.zalribex.android.events;

import com.zalribex.android.guide.model.GuidePoi;

import java.util.List;
import java.util.Map;

public class GuideMapPoiRetrievedEvent {

	private Map<Integer, List<GuidePoi>> guidePois;
	
	public GuideMapPoiRetrievedEvent(Map<Integer, List<GuidePoi>> guidePois) {
		this.guidePois = guidePois;
	}
	
	public Map<Integer, List<GuidePoi>> getPois() {
		return guidePois;
	}
}
