/*
 * Event carrying the Photo list produced when gallery loading finishes; the list is stored by
 * reference and returned unchanged.
 */
package com.zalribex.android.events;

import com.zalribex.android.journal.model.Photo;

import java.util.List;

public class GalleryLoadingFinishedEvent {

	private List<Photo> photos;
	
	public GalleryLoadingFinishedEvent(List<Photo> photos) {
		this.photos = photos;
	}
	
	public List<Photo> getPhotos() {
		return photos;
	}
}
