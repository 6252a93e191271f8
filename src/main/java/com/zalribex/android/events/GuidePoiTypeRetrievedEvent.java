/*
 * Event carrying an untyped List<Object> of retrieved POI type results; receivers must cast each
 * element themselves.
 */
package com.zalribex.android.events;

import java.util.List;

public class GuidePoiTypeRetrievedEvent {

	private List<Object> objects;
	
	public GuidePoiTypeRetrievedEvent(List<Object> objects) {
		this.objects = objects;
	}
	
	public List<Object> getObjects() {
		return objects;
	}
}
