/*
 * Base ViewPager adapter that groups items into pages of getMaxImagesPerPage thumbnails side by
 * side. Each page is a horizontal LinearLayout of equal-weight image views. A click reports the
 * item's absolute index to onImageClick, and thumbnails load asynchronously through one AQuery
 * built on the convertView passed in. POSITION_NONE makes the pager rebuild every page after
 * refreshData.
 */
package com.zalribex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalribex.android.PhotoUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Base adapter for photo pagers in every Activity.
 */
public abstract class ImagePagerAdapter<T> extends PagerAdapter {

	protected AQuery aq;
	protected Context context;
	protected ArrayList<T> items;
	protected ViewGroup parent;
	protected View convertView;
	/**
	 * Holds the result of the most recent shouldDelay check made while filling a page, read
	 * through isScrolling.
	 */
	protected boolean scrolling = false;

	public ImagePagerAdapter(Context context, ArrayList<T> items,
			View convertView, ViewGroup parent) {
		this.context = context;
		this.items = items;
		this.parent = parent;
		this.convertView = convertView;
		aq = new AQuery(convertView);
	}

	public void refreshData(ArrayList<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// The page count rounds up: 7 items at 3 per page give ceil(7 / 3.0) = 3 pages, the last
		// holding one item.
		return (int) (items == null ? 0 : Math.ceil(items.size()
				* 1.0
				/ getMaxImagesPerPage() * 1.0));
	}

	public abstract void onImageClick(View v, final int index);

	public abstract File getThumbnailFile(T item);

	public abstract int getMaxImagesPerPage();

	@Override
	public Object instantiateItem(View pager, int position) {
		// A view is made for every slot even on a partial last page; the loop below hides the
		// unused ones.
		final ImageView[] tabIvs = new ImageView[getMaxImagesPerPage()];
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		// Create one clickable image view per slot of the page.
		for (int i = 0; i < tabIvs.length; i++) {
			// The absolute item index: on page 2, slot 1 at 3 per page gives 1 + 3 * 2 = 7.
			final int index = i + getMaxImagesPerPage() * position;
			ImageView iv = new ImageView(context);
			tabIvs[i] = iv;
			iv.setPadding(5, 5, 5, 5);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// Weight 1 with FILL_PARENT shares the page width evenly among the visible slots.
			lp.weight = 1;
			iv.setLayoutParams(lp);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(v, index);
				}
			});
			ll.addView(iv);
		}

		// Load thumbnails for slots that have an item, hide the others.
		for (int i = 0; i < tabIvs.length; i++) {
			int index = i + getMaxImagesPerPage() * position;
			if (index < items.size()) {
				final File thumbnailFile = getThumbnailFile(items.get(index));
				final ImageView currentIv = tabIvs[i];
				if (thumbnailFile != null) {
					// When AQuery asks to delay, no image is requested for this slot, so the view
					// stays visible but blank.
					if (aq.shouldDelay(convertView, parent,
							thumbnailFile.getAbsolutePath(), 0)) {
						scrolling = true;
					} else {
						scrolling = false;
						aq.id(currentIv).image(thumbnailFile,  false, 0,
								new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView iv,
									Bitmap bm, AjaxStatus status) {
								aq.id(iv).image(PhotoUtils.cropImage(bm)).animate(android.R.anim.fade_in);
							}
						});
					}
				}
				tabIvs[i].setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE lets the filled slots take the freed width through
				// their weights.
				tabIvs[i].setVisibility(View.GONE);
			}
		}
		((ViewPager) pager).addView(ll, 0);
		return ll;
	}

	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((LinearLayout) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page's LinearLayout is itself the key object returned by instantiateItem.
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

	public boolean isScrolling() {
		return scrolling;
	}
}
