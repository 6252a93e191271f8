/*
 * Pages guide image thumbnails two at a time in a ViewPager and opens the guide image viewer when
 * one is tapped. The base pager builds and fills the pages. This subclass supplies the thumbnail
 * files, the page size and the click target, and refreshData swaps the items along with the Guide
 * and GuidePoi used with them.
 */
package com.zalribex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zalribex.android.Constants;
import com.zalribex.android.GuideUtils;
import com.zalribex.android.guide.activities.GuideImageViewerActivity;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideImage;
import com.zalribex.android.guide.model.GuidePoi;

import java.io.File;
import java.util.ArrayList;

/**
 * Photo pager adapter for ViewPager. 
 */

public class GuideImagePagerAdapter extends ImagePagerAdapter<GuideImage> {

	public static final int MAX_PHOTOS_PER_PAGE = 2;

	private Guide g;
	private GuidePoi gp;

	public GuideImagePagerAdapter(Context context, ArrayList<GuideImage> items,
			Guide g, GuidePoi gp, View convertView, ViewGroup parent) {
		super(context, items, convertView, parent);
		this.g = g;
		this.gp = gp;
	}

	@Override
	public void onImageClick(View v, final int index) {
		// Only ids and the absolute photo index go to the viewer, not the images, so the viewer
		// must load them again itself.
		Intent i = new Intent(context, GuideImageViewerActivity.class);
		i.putExtra(Constants.BUNDLE_GUIDE_ID, g.getId());
		i.putExtra(Constants.BUNDLE_POI_ID, gp.getId());
		i.putExtra(Constants.BUNDLE_PHOTO_POSITION, index);
		context.startActivity(i);
	}

	@Override
	public File getThumbnailFile(GuideImage item) {
		return GuideUtils.getGuideThumbnailFile(g, item.getName());
	}

	public void refreshData(ArrayList<GuideImage> items, Guide g, GuidePoi gp) {
		// A null list is ignored completely, so g and gp keep their old values and no redraw is
		// requested.
		if (items != null) {
			this.g = g;
			this.gp = gp;
			super.refreshData(items);
		}
	}

	@Override
	public int getMaxImagesPerPage() {
		return MAX_PHOTOS_PER_PAGE;
	}

}
