/*
 * Feeds the base pager journal photo thumbnails three per page. On a tap it starts the photo
 * viewer with the journal, the poi, the tapped index, that photo's id and the pois returned by
 * t.getPois. refreshData(Poi) swaps in the given poi's photos.
 */
package com.zalribex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zalribex.android.Constants;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.journal.activities.PhotoViewerActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.timeline.Timeline;

import java.io.File;
import java.util.ArrayList;

/**
 * Photo pager adapter for ViewPager. Each page shows up to
 * MAX_PHOTOS_PER_PAGE photos of a poi.
 */

public class PhotoPagerAdapter extends ImagePagerAdapter<Photo> {

	public static final int MAX_PHOTOS_PER_PAGE = 3;

	private Journal journal;
	private Poi poi;
	private Timeline t;

	public PhotoPagerAdapter(Context context, ArrayList<Photo> photos,
			Journal journal, Poi poi, Timeline t, View convertView, ViewGroup parent) {
		super(context, photos, convertView, parent);
		this.journal = journal;
		this.poi = poi;
		this.t = t;
	}

	@Override
	public void onImageClick(View v, final int index) {
		// An index past the end of the list starts nothing.
		if (index < items.size()) {
			Intent i = new Intent(context, PhotoViewerActivity.class);
			i.putExtra(Constants.BUNDLE_JOURNAL, journal);
			i.putExtra(Constants.BUNDLE_POI, poi);
			i.putExtra(Constants.BUNDLE_PHOTO_POSITION, index);
			i.putExtra(Constants.BUNDLE_PHOTO_ID, items.get(index).getId());
			// getPois runs at tap time, so the viewer receives the pois as they are at that
			// moment.
			i.putExtra(Constants.BUNDLE_POIS, t.getPois(context));
			context.startActivity(i);
		}
	}

	public void refreshData(Poi poi) {
		this.poi = poi;
		// The poi is stored before the redraw, so later clicks pass the same poi whose photos are
		// shown.
		super.refreshData(poi.getPhotos());
	}

	@Override
	public File getThumbnailFile(Photo item) {
		return PhotoUtils.getThumbnailFile(item.getPath());
	}

	@Override
	public int getMaxImagesPerPage() {
		return MAX_PHOTOS_PER_PAGE;
	}
}
