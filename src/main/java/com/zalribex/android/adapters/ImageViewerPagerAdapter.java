/*
 * Base full-screen viewer pager that shows one zoomable ImageViewTouch per item, loaded from the
 * path a subclass gives through getPath. Low-resolution bitmaps are remembered by path through
 * weak references, so a page visited again can reuse its bitmap until the garbage collector
 * reclaims it. refresh clears that map when it swaps the items. Each page gets the click listener
 * passed in and a scale type chosen from the bitmap's shape and the screen orientation.
 */
package com.zalribex.android.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zalribex.android.PhotoUtils;
import com.zalribex.android.widgets.imageviewtouch.ImageViewTouch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base adapter for image viewer pagers.
 */

public abstract class ImageViewerPagerAdapter<T> extends PagerAdapter {


	protected ArrayList<T> items;
	protected Activity context;
	protected View.OnClickListener ivListener;

	/**
	 * Keyed by the path from getPath; weak references let memory pressure reclaim bitmaps that no
	 * page still holds.
	 */
	protected final Map<String, WeakReference<Bitmap>> bitmapMap = new HashMap<String, WeakReference<Bitmap>>();

	public ImageViewerPagerAdapter(Activity context, ArrayList<T> items,
			View.OnClickListener ivListener) {
		this.context = context;
		this.items = items;
		this.ivListener = ivListener;
	}

	// If portrait, portrait images get cropped to fill the screen.
	// If landscape, landscape images get cropped to fill the screen.
	public void setScaleType(ImageViewTouch iv, Bitmap bm, boolean zoomMode) {
		// A null bitmap changes nothing, and so does a square image or one whose shape does not
		// match the screen orientation; in those cases the view keeps its current scale type.
		if (bm != null) {
			int orientation = context.getResources().getConfiguration().orientation;
			// Portrait mode
			if ((bm.getHeight() > bm.getWidth())
					&& orientation == Configuration.ORIENTATION_PORTRAIT) {
				// MATRIX leaves placement to the view's image matrix instead of cropping it to
				// fill the screen.
				if (zoomMode) {
					iv.setScaleType(ImageView.ScaleType.MATRIX);
				} else {
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// Landscape mode
			} else if ((bm.getWidth() > bm.getHeight())
					&& orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (zoomMode) {
					iv.setScaleType(ImageView.ScaleType.MATRIX);
				} else {
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		}
	}

	public abstract String getPath(T item);

	public void refresh(ArrayList<T> items) {
		this.items = items;
		bitmapMap.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
		// so refresh shows the new items.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object instantiateItem(View pager, int position) {
		String path = getPath(items.get(position));
		Bitmap fullImage;
		WeakReference<Bitmap> weakBitmapReference = bitmapMap.get(path);
		if (weakBitmapReference != null) {
			fullImage = weakBitmapReference.get();
			// If the bitmap was reclaimed, it is decoded again from the path.
			if (fullImage == null) {
				fullImage = PhotoUtils.getLowRes(path);
			}
		} else {
			fullImage = PhotoUtils.getLowRes(path);
			weakBitmapReference = new WeakReference<Bitmap>(fullImage);
			bitmapMap.put(path, weakBitmapReference);
		}
		ImageViewTouch iv = new ImageViewTouch(context, null);
		iv.setOnClickListener(ivListener);
		iv.setImageBitmapReset(fullImage, true);
		setScaleType(iv, fullImage, false);
		ViewPager vp = (ViewPager) pager;
		vp.addView(iv, 0);
		return iv;
	}

	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((ImageViewTouch) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void finishUpdate(View view) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View view) {
	}

}
