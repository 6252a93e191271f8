/*
 * The base row. Its constructor reads the Item styleable attributes and passes them to init, which
 * subclasses override to inflate their own layout. Every override must set v, because
 * setOnClickListener and getView use it, and most also set tvBold for the title methods. Click
 * listeners go to the inflated inner view, not to this layout itself.
 */
package com.zalribex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalribex.android.R;

public class ItemText extends Item {
	protected View v;
	protected TextView tvBold;

	public ItemText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The TypedArray is not recycled. ItemClick and its subclasses keep reading it in click
		// handlers long after construction. Because init runs from this constructor, any subclass
		// field it sets must have no initializer, or the initializer will overwrite it afterward.
		init(context, getContext().obtainStyledAttributes(attrs, R.styleable.Item));
	}

	protected void init(Context context, TypedArray a) {
		// Inflating with attachToRoot false and then calling addView makes v this layout's child.
		v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_text, this,
		        false);

		// keep controls
		tvBold = (TextView) v.findViewById(R.id.textViewBold);

		// add
		addView(v);

		// fill fields
		tvBold.setText(a.getString(R.styleable.Item_itemTitle));

		// itemTitleGravity sets the title gravity, left when absent.
		tvBold.setGravity(a.getInt(R.styleable.Item_itemTitleGravity, Gravity.LEFT));
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Taps are caught by v, which fills this row, so a listener placed on the outer layout
		// would not be the one called.
		v.setOnClickListener(listener);
	}

	public void setItemTitle(String itemTitle) {
		tvBold.setText(itemTitle);
	}

	public void setItemTitle(int itemTitle) {
		// The int is a string resource id.
		tvBold.setText(itemTitle);
	}

	/**
	 * The argument s is not used. The method returns the current title text.
	 */
	public String getItemTitle(String s) {
		return tvBold.getText().toString();
	}
	
	public View getView() {
		return v;
	}
}
