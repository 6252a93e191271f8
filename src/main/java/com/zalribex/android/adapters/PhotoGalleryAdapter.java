/*
 * Grid adapter over journal photos that loads each cell from the photo's stored thumbnail path. It
 * also returns the full paths of the cells checked in the base grid, in the order they were
 * checked.
 */
package com.zalribex.android.adapters;

import android.app.Activity;

import com.zalribex.android.journal.model.Photo;

import java.io.File;
import java.util.List;

public class PhotoGalleryAdapter extends ImageGridAdapter<Photo> {

	public PhotoGalleryAdapter(Activity context, List<Photo> items) {
		super(context, items);
	}

	@Override
	public File getFile(Photo item) {
		return new File(item.getThumbnailPath());
	}
	
	public String[] getCheckedItems() {
		String[] paths = new String[checkedPositions.size()];
		for (int i = 0; i < checkedPositions.size(); i++) {
			int position = checkedPositions.get(i);
			paths[i] = items.get(position).getPath();
		}
		return paths;
	}

}
