/*
 * Event with no fields; its arrival alone signals that a gallery import finished.
 */
package com.zalribex.android.events;

public class GalleryImportFinishedEvent {

	public GalleryImportFinishedEvent() {
	}
}
