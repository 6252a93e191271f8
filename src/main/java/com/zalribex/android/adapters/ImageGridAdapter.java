/*
 * Base adapter for a three-column image grid, where subclasses map each item to a thumbnail File.
 * getView builds or reuses a cell that stacks the photo under a highlight overlay, loads the
 * thumbnail asynchronously with AQuery, and shows the overlay for positions toggled through check.
 * Selection is stored by position in checkedPositions, so reloadData keeps it even when the new
 * list differs.
 */
package com.zalribex.android.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for photo lists in every Activity.
 */
public abstract class ImageGridAdapter<T> extends BaseAdapter {

	protected AQuery listAq;
	protected Activity context;
	protected List<T> items;

	/**
	 * Positions currently toggled on, in the order they were checked.
	 */
	protected List<Integer> checkedPositions = new ArrayList<Integer>();
	protected int width;

	public ImageGridAdapter(Activity context, List<T> items) {
		this.context = context;
		this.items = items;
		int nbColumns = 3;
		// Each cell is square, a third of the display width minus 8 pixels; a 720-pixel display
		// gives 720 / 3 - 8 = 232.
		this.width = (int) (context.getWindowManager().getDefaultDisplay()
				.getWidth() / nbColumns) - 8;
		listAq = new AQuery(context);
	}

	public void reloadData(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	// Extra cells added to the count for testing; items repeat to fill them.
	private int TEST_SIZE = 0;
	
	@Override
	public int getCount() {
		return (items == null || items.size() == 0 ? 0 : items.size()+TEST_SIZE);
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public RelativeLayout rl;
		public ImageView iv;
		public ImageView ivHighlight;
	}

	public abstract File getFile(T item);

	public boolean check(Integer position) {
		boolean checked = false;
		// position is an Integer, so remove(Object) deletes that value, not the entry at that
		// index; if it was absent it is added, so each call toggles and returns the new state.
		if (!checkedPositions.remove(position)) {
			checkedPositions.add(position);
			checked = true;
		}
		return checked;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			holder.rl = new RelativeLayout(context);
			holder.iv = new ImageView(context);
			holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.iv.setLayoutParams(new AbsListView.LayoutParams(width, width));

			holder.ivHighlight = new ImageView(context);
			holder.ivHighlight
					.setImageResource(R.drawable.abs__list_selector_background_transition_holo_dark);
			holder.ivHighlight.setLayoutParams(new AbsListView.LayoutParams(
					width, width));

			holder.rl.addView(holder.iv);
			holder.rl.addView(holder.ivHighlight);

			convertView = holder.rl;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AQuery aq = listAq.recycle(convertView);

		// Subtracting TEST_SIZE gives the real item count, and the modulo folds any extra cells
		// back onto real items; with TEST_SIZE at 0 it is the position itself.
		File file = getFile(items.get(position%(getCount()-TEST_SIZE)));
		if (file != null) {
			// When AQuery's shouldDelay, keyed by the file name, asks to hold off during fast
			// scrolling, the app icon stands in until the cell is bound again.
			if (aq.shouldDelay(convertView, parent, file.getName(), 0)) {
				aq.id(holder.iv).image(R.drawable.icon);
			} else {
				aq.id(holder.iv).image(file, false, 0, new BitmapAjaxCallback() {

					@Override
					public void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						// The decoded bitmap is cropped through PhotoUtils and faded in instead of
						// being shown as loaded.
						aq.id(iv).image(PhotoUtils.cropImage(bm)).animate(android.R.anim.fade_in);
					}

				});
			}
		} else {
			// A recycled cell drops the previous item's photo.
			aq.id(holder.iv).clear();
		}

		// Reset on every bind, since a recycled cell may carry the overlay state of another
		// position.
		holder.ivHighlight.setVisibility(checkedPositions.contains(position) ? View.VISIBLE
				: View.GONE);
		return convertView;
	}
}
