/*
 * Grid adapter for guide image thumbnails: the base grid adapter handles cell layout, loading and
 * selection, and this subclass only turns each GuideImage into its thumbnail file through
 * GuideUtils.
 */
package com.zalribex.android.adapters;

import android.app.Activity;

import com.zalribex.android.GuideUtils;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideImage;

import java.io.File;
import java.util.ArrayList;

public class GuideImageGridAdapter extends ImageGridAdapter<GuideImage> {

	private Guide g;

	public GuideImageGridAdapter(Activity context, ArrayList<GuideImage> items,
			Guide g) {
		super(context, items);
		this.g = g;
	}

	@Override
	public File getFile(GuideImage item) {
		return GuideUtils.getGuideThumbnailFile(g, item.getName());
	}

}
