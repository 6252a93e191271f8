/*
 * Full-screen viewer pager over journal photos: the base viewer adapter decodes, caches and scales
 * each page, and each photo's own path is used as the image path.
 */
package com.zalribex.android.adapters;

import android.app.Activity;
import android.view.View;

import com.zalribex.android.journal.model.Photo;

import java.util.ArrayList;

public class PhotoViewerPagerAdapter extends ImageViewerPagerAdapter<Photo>{

	
	public PhotoViewerPagerAdapter(Activity context, ArrayList<Photo> items,
			View.OnClickListener ivListener) {
		super(context, items, ivListener);
	}

	@Override
	public String getPath(Photo item) {
		return item.getPath();
	}
	
}
