/*
 * Full-screen pager over guide images: the base viewer adapter decodes, caches and scales each
 * page, and this subclass only maps a GuideImage to its on-disk path through GuideUtils.
 */
package com.zalribex.android.adapters;

import android.app.Activity;
import android.view.View;

import com.zalribex.android.GuideUtils;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideImage;

import java.util.ArrayList;

public class GuideImageViewerPagerAdapter extends
		ImageViewerPagerAdapter<GuideImage> {

	private Guide g;

	public GuideImageViewerPagerAdapter(Activity context, Guide g,
			ArrayList<GuideImage> items, View.OnClickListener ivListener) {
		super(context, items, ivListener);
		this.g = g;
	}

	@Override
	public String getPath(GuideImage item) {
		return GuideUtils.getGuideImagePath(g, item.getName());
	}

}
