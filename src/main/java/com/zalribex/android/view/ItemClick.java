/*
 * Builds a tappable row from the item_click layout: a title, a value text and an arrow image. A
 * tap on the row calls onItemClick with the Context and TypedArray that were given to init.
 * Subclasses override that hook to act on taps, so the attributes can still be read after
 * construction.
 */
package com.zalribex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalribex.android.R;

/**
 * Tappable row with a title, a value text and an arrow. itemText fills the value text.
 */
public class ItemClick extends ItemText {
	protected TextView tv;
	protected ImageView iv;

	public ItemClick(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The parameters are final because the click listener below captures them and uses them on
	 * every later tap.
	 */
	@Override
	protected void init(final Context context, final TypedArray a) {
		v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_click, this,
		        false);
	
		// keep controls
		tvBold = (TextView) v.findViewById(R.id.textViewBold);
		tv = (TextView) v.findViewById(R.id.textView);
		iv = (ImageView) v.findViewById(R.id.imageView);
	
		// add
		addView(v);
	
		// fill fields
		tvBold.setText(a.getString(R.styleable.Item_itemTitle));
		tv.setText(a.getString(R.styleable.Item_itemText));
	
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap passes the same TypedArray that was obtained at construction, so it
				// must still be readable at that point.
				onItemClick(context, a);
			}
		});
	}
	
	/**
	 * This does nothing here. Subclasses override it to respond to a tap on the row.
	 */
	protected void onItemClick(Context context, TypedArray a) {
		
	}
	
	public void setText(String text) {
		tv.setText(text);
	}
	
	/**
	 * The int is a string resource id, passed to TextView.setText(int).
	 */
	public void setText(int text) {
		tv.setText(text);
	}
	
	public String getText() {
		return tv.getText().toString().trim();
	}
	
	/**
	 * GONE removes the arrow from the layout as well as hiding it.
	 */
	public void hideArrow(boolean hide) {
		iv.setVisibility(hide ? View.GONE : View.VISIBLE);
	}
}
