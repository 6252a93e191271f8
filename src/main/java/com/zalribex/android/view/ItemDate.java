/*
 * A date row with two modes. In now mode a Now button is shown and the image area is hidden;
 * otherwise the image area is shown. Pressing Now stores the current time and leaves now mode.
 * Setting any date while in now mode also leaves it. The date is kept as epoch milliseconds in the
 * inherited value.
 */
package com.zalribex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalribex.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date row that starts either in now mode (itemNowMode), showing a Now button, or showing the
 * image.
 */
public class ItemDate extends ItemClick {
	private Button btnNow;
	private LinearLayout llImage;
	private boolean nowMode;
	
	public ItemDate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Replaces ItemClick's init without calling it. Only the Now button gets a click listener
	 * here; the row itself gets none.
	 */
	@Override
	protected void init(final Context context, final TypedArray a) {
		v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_date, this,
		        false);

	
		// keep controls
		TextView tvBold = (TextView) v.findViewById(R.id.textViewBold);
		tv = (TextView) v.findViewById(R.id.textView);
		btnNow = (Button) v.findViewById(R.id.buttonNow);
		llImage = (LinearLayout) v.findViewById(R.id.linearLayoutImage);
	
		// add
		addView(v);
	
		// fill fields
		tvBold.setText(a.getString(R.styleable.Item_itemTitle));
		tv.setText(a.getString(R.styleable.Item_itemText));
	
		// This is stored before setNowMode, which sets it again and switches the two views to
		// match.
		nowMode = a.getBoolean(R.styleable.Item_itemNowMode, false);
		setNowMode(nowMode);
		
		btnNow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The date is set first, while nowMode is still true. setDate then leaves now mode
				// itself, and the explicit call after it keeps the button hidden.
				setDate(Calendar.getInstance());
				setNowMode(false);
			}
		});
	}
	
	public void setNowMode(boolean now) {
		nowMode = now;
		if (now) {
			llImage.setVisibility(View.GONE);
			btnNow.setVisibility(View.VISIBLE);
		} else {
			llImage.setVisibility(View.VISIBLE);
			btnNow.setVisibility(View.GONE);
		}
	}
	
	public boolean isNowMode() {
		return nowMode;
	}
	
	public void setDate(Calendar c) {
		setDate(c.getTime());
	}
	
	public void setDate(Date d) {
		setValue(d.getTime());
		// The text shows two-digit day, month and year, then the hour on a 24-hour clock and the
		// minutes. A new formatter is made on each call, in the default locale and time zone.
		tv.setText(new SimpleDateFormat("dd/MM/yy HH:mm").format(d));

		// -1 is the value an Item starts with, so a date at exactly -1 ms does not end now mode.
		if (getValue() != -1 && nowMode) {
			// e.g. user has selected date, no need to click now
			setNowMode(false);
		}
	}
	
	public Date getDate() {
		// Before any date is set, value is -1, so this returns the instant one millisecond before
		// the epoch.
		return new Date(value);
	}
}
