/*
 * Builds a collapsible list of one guide POI's sections. onCreateView inflates the layout and
 * keeps its section container. onActivityCreated, which runs after it, reads the POI id from the
 * arguments, loads the POI and its sections through getDBHelper(), and adds one row per section.
 * The click listener on each title toggles only its own row's text.
 */
package com.zalribex.android.guide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.guide.model.GuidePoi;
import com.zalribex.android.guide.model.GuidePoiSection;

/**
 * A guide place's description: its sections in rank order, each a title and its text. A tap on a
 * title shows or hides its text; only the first section starts open, when the place asks for it.
 */
public class GuidePoiSectionsFragment extends BaseFragment {

	private LinearLayout llSections;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_guide_poi_sections, null);
		llSections = (LinearLayout) v.findViewById(R.id.linearLayoutSections);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments must carry BUNDLE_POI_ID; Bundle.getInt gives 0 when the key is missing.
		GuidePoi gp = getDBHelper().getGuidePoi(getArguments().getInt(Constants.BUNDLE_POI_ID));
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		boolean open = gp.getOpenFirstSection();
		for (GuidePoiSection section : getDBHelper().getGuidePoiSections(gp)) {
			// Passing llSections with attachToRoot false gives the row the container's layout
			// params without attaching it; addView at the end of the loop attaches it.
			View v = inflater.inflate(R.layout.list_item_guide_poi_section, llSections, false);
			((TextView) v.findViewById(R.id.textViewTitle)).setText(section.getTitle());
			final TextView content = (TextView) v.findViewById(R.id.textViewContent);
			content.setText(section.getContent());
			content.setVisibility(open ? View.VISIBLE : View.GONE);
			// Cleared after the first row, so with three sections and getOpenFirstSection() true
			// only row 0 starts VISIBLE.
			open = false;
			v.findViewById(R.id.textViewTitle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View title) {
					// GONE, not INVISIBLE, so a closed section takes no space and the rows below
					// move up.
					content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
			llSections.addView(v);
		}
	}
}
