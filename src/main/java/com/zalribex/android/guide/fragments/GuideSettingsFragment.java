/*
 * Lets the user pick where distances are measured from, either their own position or one POI of
 * the category, and which of the French, English and Spanish POIs are shown. Each choice is saved
 * per guide through GuideUtils and posted on MTBus so the POI list can update. The category's POIs
 * are loaded on a background thread and sorted by title, and then the distance controls are wired
 * on the UI thread. The language boxes are set up directly in onActivityCreated, after
 * onCreateView has found every view.
 */
package com.zalribex.android.guide.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalribex.android.Constants;
import com.zalribex.android.GuideUtils;
import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.events.GuidePoiDistanceFromChanged;
import com.zalribex.android.events.GuidePoiLangChangedEvent;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuidePoi;
import com.zalribex.android.view.ItemCheck;
import com.zalribex.android.view.ItemClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuideSettingsFragment extends BaseFragment {

	/**
	 * Keeps at least one language checked. If every box is unchecked when one is clicked, the
	 * clicked box is checked again and nothing is saved or posted. Otherwise the language list
	 * follows the box's state and is saved and posted.
	 */
	private class OnLangClickListener implements View.OnClickListener {
		private String lang;

		public OnLangClickListener(String lang) {
			this.lang = lang;
		}

		@Override
		public void onClick(View v) {
			ItemCheck icc = (ItemCheck) v;
			if (!itemFr.isChecked() && !itemEn.isChecked() && !itemEs.isChecked()) {
				icc.setChecked(true);
			} else {
				if (icc.isChecked()) {
					langs.add(lang);
				} else {
					langs.remove(lang);
				}

				GuideUtils.saveLangs(langs, guide, getActivity());
				MTBus.getInstance().post(new GuidePoiLangChangedEvent(langs));
			}
		}
	}

	public static GuideSettingsFragment newInstance(Bundle args) {
		GuideSettingsFragment f = new GuideSettingsFragment();
		f.setArguments(args);
		return f;
	}

	private ItemCheck itemFromUserPosition;
	private ItemClick itemFromPoi;
	private LinearLayout llLanguages;

	private ItemCheck itemFr;
	private ItemCheck itemEn;
	private ItemCheck itemEs;

	private Guide guide;
	private List<String> langs;
	/**
	 * Written by the loader thread and read by the POI dialog. Its order matches poisName, since
	 * both are filled in the same pass after sorting.
	 */
	List<GuidePoi> guidePois;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setHasOptionsMenu(true);
		setActionBarTitle(R.string.guide_pois_settings_Title);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		guide = getDBHelper().getGuide(getArguments().getInt(Constants.BUNDLE_GUIDE_ID));

		// Database reads and sorting run off the UI thread, and every view change is posted back
		// with runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				GuidePoi.GuidePoiType guidePoiType = GuidePoi.GuidePoiType.fromValue(getArguments().getInt(
						Constants.BUNDLE_CATEGORY_ID));
				guidePois = getDBHelper().getGuidePoisByType(guide, guidePoiType);
				Collections.sort(guidePois, GuidePoi.AlphabeticComparator);
				final List<String> poisName = new ArrayList<String>();
				for (GuidePoi gp : guidePois) {
					poisName.add(gp.getTitle());
				}
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// the screen may have been left since the check above
							if (getActivity() == null)
								return;
							String distanceFrom = GuideUtils.getDistanceFrom(guide, getActivity());
							// The saved value is either the user-position marker or a POI id,
							// which is resolved here to a title in the guide's language.
							if (distanceFrom.equals("distance_from_user_position")) {
								itemFromUserPosition.setChecked(true);
							} else {
								GuidePoi gp = getDBHelper().getGuidePoi(distanceFrom, guide.getLang());
								if (gp != null) {
									itemFromPoi.setText(gp.getTitle());
								}
							}
							itemFromUserPosition.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									itemFromUserPosition.setChecked(true);
									itemFromPoi.setText("");
									// Saving null and posting a null POI tells the list to go back
									// to distances from the GPS fix.
									GuideUtils.saveDistanceFrom(null, guide, getActivity());
									MTBus.getInstance().post(new GuidePoiDistanceFromChanged(null));
								}
							});

							itemFromPoi.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setItems(poisName.toArray(new CharSequence[0]),
											new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialog, int item) {
													// The dialog index maps straight into guidePois
													// because poisName was filled in the same order. For
													// example, picking the third title selects
													// guidePois.get(2).
													final GuidePoi gp = guidePois.get(item);
													itemFromUserPosition.setChecked(false);
													itemFromPoi.setText(gp.getTitle());
													GuideUtils.saveDistanceFrom(gp, guide, getActivity());
													MTBus.getInstance().post(new GuidePoiDistanceFromChanged(gp));
												}
											}).create().show();

								}
							});
						}
					});
				}
			}
		}).start();

		// With no saved selection, every content language counts as selected. The language section
		// is shown only when the guide has more than one language, and only fr, en and es get a
		// box; other codes are skipped.
		List<String> defaultLangs = getDBHelper().getLangs(guide.getContent());
		langs = GuideUtils.getSavedLangs(guide, getActivity());
		if (langs.size() == 0) {
			langs = defaultLangs;
		}
		if (defaultLangs.size() > 1) {
			for (String l : defaultLangs) {
				if (l.equals("fr")) {
					itemFr.setChecked(langs.contains(l));
					itemFr.setVisibility(View.VISIBLE);
				} else if (l.equals("en")) {
					itemEn.setChecked(langs.contains(l));
					itemEn.setVisibility(View.VISIBLE);
				} else if (l.equals("es")) {
					itemEs.setChecked(langs.contains(l));
					itemEs.setVisibility(View.VISIBLE);
				}
			}
		} else {
			llLanguages.setVisibility(View.GONE);
		}
		// Listeners are set on all three boxes, including boxes that stay hidden.
		itemFr.setOnClickListener(new OnLangClickListener("fr"));
		itemEn.setOnClickListener(new OnLangClickListener("en"));
		itemEs.setOnClickListener(new OnLangClickListener("es"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_guide_settings, null);

		itemFromUserPosition = (ItemCheck) v.findViewById(R.id.itemFromHere);
		itemFromPoi = (ItemClick) v.findViewById(R.id.itemFromPoi);
		llLanguages = (LinearLayout) v.findViewById(R.id.linearLayoutGuideLanguages);
		itemFr = (ItemCheck) v.findViewById(R.id.itemFrench);
		itemEn = (ItemCheck) v.findViewById(R.id.itemEnglish);
		itemEs = (ItemCheck) v.findViewById(R.id.itemSpanish);

		return v;
	}
}
