/*
 * Pages through one guide POI's images full screen. The guide, the POI and its images are read
 * from the database using the BUNDLE_GUIDE_ID and BUNDLE_POI_ID arguments. The overrides supply
 * the base viewer with the title, captions, pager adapter and layout.
 */
package com.zalribex.android.guide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.adapters.GuideImageViewerPagerAdapter;
import com.zalribex.android.adapters.ImageViewerPagerAdapter;
import com.zalribex.android.fragments.ImageViewerFragment;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideImage;
import com.zalribex.android.guide.model.GuidePoi;

public class GuideImageViewerFragment extends ImageViewerFragment<GuideImage> {
	private GuidePoi gp;
	private Guide guide;

	public static GuideImageViewerFragment newInstance(Bundle args) {
		GuideImageViewerFragment f = new GuideImageViewerFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// These are loaded ahead of super.onActivityCreated because getAdapter and
		// getActionBarTitle use guide, gp and items.
		guide = getDBHelper().getGuide(
				getArguments().getInt(Constants.BUNDLE_GUIDE_ID));
		gp = getDBHelper().getGuidePoi(
				getArguments().getInt(Constants.BUNDLE_POI_ID));
		items = getDBHelper().getGuidePoiImages(gp);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public String getActionBarTitle() {
		return gp.getTitle();
	}

	@Override
	public String getCaption(GuideImage item) {
		return item.getCaption();
	}

	@Override
	public ImageViewerPagerAdapter<GuideImage> getAdapter() {
		// ivListener comes from the base viewer and is passed into the adapter.
		return new GuideImageViewerPagerAdapter(getActivity(), guide, items,
				ivListener);
	}
	
	 @Override
	 public View getView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
	 // The layout is inflated without a parent, so its own root view is returned.
	 return inflater.inflate(R.layout.fragment_guide_image_viewer, null);
	 }
}
