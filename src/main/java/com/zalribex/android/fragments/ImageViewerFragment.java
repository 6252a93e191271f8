/*
 * Provides a reusable swipeable photo viewer that subclasses specialize for an item type T by
 * supplying the layout, the pager adapter, each item's caption and the title. onCreateView
 * inflates the subclass view and binds widgets by fixed ids; onActivityCreated attaches the
 * adapter and the listeners, then moves to the starting position given in the arguments.
 * actualViewPagerPosition is the shared current index, written by updateInfos and read by the
 * next/previous buttons. Subclasses must fill items before updateInfos runs, because it reads the
 * list's size.
 */
package com.zalribex.android.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.adapters.ImageViewerPagerAdapter;
import com.zalribex.android.view.ViewPagerLock;
import com.zalribex.android.widgets.imageviewtouch.ImageViewTouch;

import java.util.ArrayList;

public abstract class ImageViewerFragment<T> extends BaseFragment {

	/**
	 * Read by updateInfos for the count and captions; kept in the same order as the adapter's
	 * pages.
	 */
	protected ArrayList<T> items;
	protected TextView tvPosition, tvCaption;
	protected ViewPagerLock vpPhoto;
	protected ScrollView svCaption;
	protected ImageView btnNextPhoto, btnPreviousPhoto;
	protected RelativeLayout rlBottom;
	protected int actualViewPagerPosition = 0;
	protected ImageViewerPagerAdapter<T> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//ACTUAL PHOTO UPDATE
		vpPhoto.setAdapter(adapter = getAdapter());
		// Every page change refreshes the counter, the caption and the arrow buttons through
		// updateInfos.
		vpPhoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) { updateInfos(position); }
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			public void onPageScrollStateChanged(int state) { }
		});

		//NEXT PHOTO BUTTON
		btnNextPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The arrows are hidden at either end by updateInfos, and the pager keeps
				// setCurrentItem within its pages.
				vpPhoto.setCurrentItem(actualViewPagerPosition + 1);
			}
		});

		//PREVIOUS PHOTO BUTTON
		btnPreviousPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vpPhoto.setCurrentItem(actualViewPagerPosition - 1);
			}
		});

		//ACTUAL CAPTION VISIBILITY UPDATE AND ANIMATIONS
		if(svCaption!=null) {
			rlBottom.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation a;
					if(svCaption.getVisibility() == View.VISIBLE){
						a = AnimationUtils.makeOutAnimation(getSherlockActivity(), true);
						a.setAnimationListener(new Animation.AnimationListener() {							
							public void onAnimationStart(Animation animation) { }
							public void onAnimationRepeat(Animation animation) {  }
							public void onAnimationEnd(Animation animation) {
								svCaption.setVisibility(View.GONE);
							}

						});
					}
					else {
						a = AnimationUtils.makeInAnimation(getSherlockActivity(), true);
						a.setAnimationListener(new Animation.AnimationListener() {							
							public void onAnimationStart(Animation animation) { 
								// Made visible when the slide-in starts so the caption is drawn
								// during the animation; the slide-out hides it only when it ends.
								svCaption.setVisibility(View.VISIBLE);
							}
							public void onAnimationRepeat(Animation animation) { }
							public void onAnimationEnd(Animation animation) { }

						});
					}
					svCaption.startAnimation(a);
				}
			});
		}

		//VIEWPAGER POSITION
		actualViewPagerPosition = getArguments().getInt(Constants.BUNDLE_PHOTO_POSITION, 0);
		// The pager already shows page 0, so selecting 0 triggers no onPageSelected callback; the
		// labels are then filled by a direct call instead.
		if(actualViewPagerPosition != 0){
			vpPhoto.setCurrentItem(actualViewPagerPosition);
		}
		else {
			updateInfos(actualViewPagerPosition);
		}

		setActionBarTitle(getActionBarTitle());
	}

	/**
	 * Toggles zoom mode on a tapped page: while the bottom bar is visible, a tap locks paging,
	 * fades the bar and hides the action bar; otherwise it does the reverse. The tapped view must
	 * be an ImageViewTouch, or the cast fails.
	 */
	protected View.OnClickListener ivListener = new View.OnClickListener() {
		public void onClick(final View v) {
			final boolean zoomMode = rlBottom.getVisibility() == View.VISIBLE;
			final ImageViewTouch iv = (ImageViewTouch)v;
			vpPhoto.lock(zoomMode);
			// Resets the image's zoom before the pager lock and the scale type change.
			iv.reset();
			
			Animation alpha = AnimationUtils.loadAnimation(getActivity(), zoomMode ? android.R.anim.fade_out : android.R.anim.fade_in);
			alpha.setAnimationListener(new Animation.AnimationListener () {							
				public void onAnimationStart(Animation animation) { }
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationEnd(Animation animation) { 
					rlBottom.setVisibility(zoomMode ? View.GONE : View.VISIBLE);
					if(zoomMode){
						getSherlockActivity().getSupportActionBar().hide();
					}
					else {
						getSherlockActivity().getSupportActionBar().show();						
					}
					// Applied after the fade ends, so the scale type changes only once the bars
					// have finished hiding or showing.
					adapter.setScaleType(iv, iv.getDisplayBitmap().getBitmap(), zoomMode);
				}
			});			
			rlBottom.startAnimation(alpha);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The subclass layout must contain every id looked up below; a missing one leaves its
		// field null and fails later when it is used, except the caption scroll view, whose
		// absence is checked.
		View v = getView(inflater, container, savedInstanceState);

		vpPhoto = (ViewPagerLock)v.findViewById(R.id.viewPagerPhoto);	
		tvPosition = (TextView)v.findViewById(R.id.textViewPosition);
		tvCaption = (TextView)v.findViewById(R.id.textViewCaption);
		btnNextPhoto = (ImageView)v.findViewById(R.id.buttonNextPhoto);
		btnPreviousPhoto = (ImageView)v.findViewById(R.id.buttonPreviousPhoto);
		rlBottom = (RelativeLayout)v.findViewById(R.id.relativeLayoutBottom);
		svCaption = (ScrollView)v.findViewById(R.id.scrollViewCaption);

		return v;
	}
	
	protected void updateInfos(int position){
		int nbPhotos = items.size();
		// For position 2 of 5 the counter shows "3/5"; the next arrow is hidden on the last page,
		// the previous arrow on the first.
		if(position >= 0 && position < nbPhotos) {
			actualViewPagerPosition = position;
			tvPosition.setText((position+1)+"/"+nbPhotos);

			String caption = getCaption(items.get(position));
			tvCaption.setText(caption);
			// Blank or whitespace-only captions make the caption view invisible but keep its
			// space.
			tvCaption.setVisibility(caption == null || caption.trim().equals("") ? View.INVISIBLE : View.VISIBLE);

			btnNextPhoto.setVisibility(position == nbPhotos-1 ? View.INVISIBLE : View.VISIBLE);
			btnPreviousPhoto.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		}
		else if (nbPhotos == 0) {
			btnNextPhoto.setVisibility(View.INVISIBLE);
			btnPreviousPhoto.setVisibility(View.INVISIBLE);
			tvCaption.setVisibility(View.INVISIBLE);
			tvPosition.setText(""+position);
		}
	}
	
	public abstract String getActionBarTitle();
	public abstract View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	public abstract String getCaption(T item);
	public abstract ImageViewerPagerAdapter<T> getAdapter();

}
