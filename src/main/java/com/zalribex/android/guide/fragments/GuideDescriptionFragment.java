/*
 * Shows the details of one guide, loaded from the database by the BUNDLE_GUIDE_ID argument, and
 * offers to download it. onCreateView inflates the layout and binds the views. onActivityCreated
 * then fills them with the name, type, description, counts, size and a cropped photo fetched with
 * AQuery. The download button runs the download only when the Wi-Fi check's dialog listener fires,
 * and only if an account exists; otherwise it points the user to account sign-up.
 */
package com.zalribex.android.guide.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalribex.android.Constants;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.activities.AccountsActivity;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.tasks.GetContentGuideTask;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.guide.model.Guide;

public class GuideDescriptionFragment extends BaseFragment {
	private Button btnDownload;
	private TextView tvName;
	private TextView tvType;
	private TextView tvDescription;
	private TextView tvPois;
	private TextView tvImages;
	private TextView tvSize;
	private ImageView ivPhoto;

	/**
	 * args must carry BUNDLE_GUIDE_ID, which onActivityCreated reads.
	 */
	public static GuideDescriptionFragment newInstance(Bundle args) {
		GuideDescriptionFragment f = new GuideDescriptionFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Declares that this fragment contributes items to the options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Guide guide = getDBHelper().getGuide(
				getArguments().getInt(Constants.BUNDLE_GUIDE_ID));

		setActionBarTitle(guide.getName());

		tvName.setText(guide.getName());
		tvType.setText(Guide.GuideType.getLocalizedType(getActivity(),
				guide.getType()));
		// Prefers the long description and falls back to the short one; if both are empty, it
		// shows an empty string.
		if (!Utils.isEmpty(guide.getLongDescription())) {
			tvDescription.setText(guide.getLongDescription());
		} else if (!Utils.isEmpty(guide.getShortDescription())) {
			tvDescription.setText(guide.getShortDescription());
		} else {
			tvDescription.setText("");
		}
		tvPois.setText(getString(R.string.guide_preview_Pois,
				guide.getNbPois()));
		tvImages.setText(getString(R.string.guide_preview_Images,
				guide.getNbImages()));
		tvSize.setText(getString(R.string.guide_preview_Size,
				Utils.formatDecimal(guide.getSize(), 1)));
		
		btnDownload.setText(R.string.guide_preview_Download);
		final AQuery aq = new AQuery(ivPhoto);
		// AQuery arguments: no memory cache, file cache on, a 150 pixel target width and no
		// fallback image. The callback shows the cropped bitmap with a fade-in instead of the raw
		// download.
		aq.image(guide.getImageUrl(), false, true, 150, 0,
				new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
						aq.id(iv).image(PhotoUtils.cropImage(bm))
								.animate(android.R.anim.fade_in);
					}
				});

		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download step is the listener handed to Utils.isOnWifi, along with a warning
				// title and a message that quotes the guide size; nothing runs in the if body
				// itself.
				if (Utils
						.isOnWifi(getSherlockActivity(),
								getString(R.string.common_Warning),
								getString(R.string.guide_preview_CellularWarning,
										guide.getSize()),
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// With an account, GetContentGuideTask starts and the
										// screen closes. Without one, a warning dialog offers a
										// sign-up button that opens AccountsActivity.
										if (ApiSession.accountExists(getSherlockActivity())) {
											new GetContentGuideTask(getActivity(), guide)
											.execute();
											getActivity().finish();
										} else {				
											Utils.createErrorDialog(getSherlockActivity(), R.string.common_Warning, R.string.download_noZalriBexAccount_GuideMessage).
											setNeutralButton(R.string.accountAlertView_Signup, new DialogInterface.OnClickListener() {
			
												@Override
												public void onClick(DialogInterface dialog, int which) {
													startActivity(new Intent(getActivity(),AccountsActivity.class));
												}
											}).show();								
										}
									}
								})) {
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are bound here because onActivityCreated, which runs after this, fills them.
		View v = inflater.inflate(R.layout.fragment_guide_description, null);
		btnDownload = (Button) v.findViewById(R.id.buttonDownload);
		tvName = (TextView) v.findViewById(R.id.textViewName);
		tvType = (TextView) v.findViewById(R.id.textViewType);
		tvDescription = (TextView) v.findViewById(R.id.textViewDescription);
		ivPhoto = (ImageView) v.findViewById(R.id.imageViewPhoto);
		tvPois = (TextView) v.findViewById(R.id.textViewPois);
		tvImages = (TextView) v.findViewById(R.id.textViewImages);
		tvSize = (TextView) v.findViewById(R.id.textViewSize);
		return v;
	}
}
