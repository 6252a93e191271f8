/*
 * Grid adapter over journal photos whose thumbnail file PhotoUtils derives from each photo's full
 * path.
 */
package com.zalribex.android.adapters;

import android.app.Activity;

import com.zalribex.android.PhotoUtils;
import com.zalribex.android.journal.model.Photo;

import java.io.File;
import java.util.List;

public class PhotoGridAdapter extends ImageGridAdapter<Photo> {

	public PhotoGridAdapter(Activity context, List<Photo> items) {
		super(context, items);
	}

	@Override
	public File getFile(Photo item) {
		return PhotoUtils.getThumbnailFile(item.getPath());
	}

}
