/*
 * Event carrying the list of language strings after a guide POI language change.
 */
package com.zalribex.android.events;

import java.util.List;

public class GuidePoiLangChangedEvent {

	private List<String> langs;
	
	public GuidePoiLangChangedEvent(List<String> langs) {
		this.langs = langs;
	}
	
	public List<String> getLangs() {
		return langs;
	}
}
