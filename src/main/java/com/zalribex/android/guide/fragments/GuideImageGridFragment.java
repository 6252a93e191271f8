/*
 * Shows the images of one guide POI in a grid and opens the full-screen viewer when one is tapped.
 * The guide and POI come from the database by the BUNDLE_GUIDE_ID and BUNDLE_POI_ID arguments, and
 * the POI's images fill items.
 */
package com.zalribex.android.guide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalribex.android.Constants;
import com.zalribex.android.adapters.GuideImageGridAdapter;
import com.zalribex.android.adapters.ImageGridAdapter;
import com.zalribex.android.fragments.GridFragment;
import com.zalribex.android.guide.activities.GuideImageViewerActivity;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideImage;
import com.zalribex.android.guide.model.GuidePoi;

public class GuideImageGridFragment extends GridFragment<GuideImage> {

	private GuidePoi		gp;
	private Guide	guide;

	public static GuideImageGridFragment newInstance(Bundle args) {
		GuideImageGridFragment f = new GuideImageGridFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getAdapter reads guide and items, so both are loaded before the superclass call.
		guide = getDBHelper().getGuide(
				getArguments().getInt(Constants.BUNDLE_GUIDE_ID));
		gp = getDBHelper().getGuidePoi(
				getArguments().getInt(Constants.BUNDLE_POI_ID));
		items = getDBHelper().getGuidePoiImages(gp);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public ImageGridAdapter<GuideImage> getAdapter() {
		return new GuideImageGridAdapter(getActivity(), items, guide);
	}
	
	/**
	 * Passes the guide, the POI and the tapped index on, so tapping the third cell opens the
	 * viewer at position 2.
	 */
	@Override
	public void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(getActivity(),
				GuideImageViewerActivity.class);
		i.putExtra(Constants.BUNDLE_GUIDE_ID, guide.getId());
		i.putExtra(Constants.BUNDLE_POI_ID, gp.getId());
		i.putExtra(Constants.BUNDLE_PHOTO_POSITION, position);
		startActivity(i);
	};
}
