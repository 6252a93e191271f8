/*
 * Event reporting download progress for a Guide: the guide, an integer etape value and a float
 * percentage, each set only in the constructor and exposed by a getter.
 */
package com.zalribex.android.events;

import com.zalribex.android.guide.model.Guide;

public class GuideDownloadProgressedEvent {

	private Guide g;
	private int etape;
	private float percentage;
	
	public GuideDownloadProgressedEvent(Guide g, int etape, float percentage) {
		this.g = g;
		this.etape = etape;
		this.percentage = percentage;
	}
	
	public Guide getGuide() {
		return g;
	}
	
	public int getEtape() {
		return etape;
	}
	
	public float getPercentage() {
		return percentage;
	}
}
