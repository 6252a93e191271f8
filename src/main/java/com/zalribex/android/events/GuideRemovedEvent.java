/*
 * Event carrying the Guide that was removed, exposed through getGuide.
 */
package com.zalribex.android.events;

import com.zalribex.android.guide.model.Guide;

public class GuideRemovedEvent {

	private Guide g;
	
	public GuideRemovedEvent(Guide g) {
		this.g = g;
	}
	
	public Guide getGuide() {
		return g;
	}
}
