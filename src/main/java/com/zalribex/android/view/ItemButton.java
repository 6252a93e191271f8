/*
 * Builds a row from the item_button layout: a bold title and a button whose label comes from
 * itemText. The ItemText constructor calls this init, so btn is ready once construction ends.
 * Clicks and text calls go to the button rather than to the row.
 */
package com.zalribex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import com.zalribex.android.R;

/**
 * Row with a title and a button. itemTitle fills the title and itemText the button label.
 */
public class ItemButton extends ItemText {
	protected Button btn;

	public ItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Replaces ItemText's init rather than calling it, so item_text is never inflated here. Both v
	 * and tvBold must still be set, because ItemText's getView and title setters use them.
	 */
	@Override
	protected void init(Context context, TypedArray a) {
		v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_button, this,
		        false);
	
		// keep controls
		tvBold = (TextView) v.findViewById(R.id.textViewBold);
		btn = (Button) v.findViewById(R.id.button);
	
		// add
		addView(v);
	
		// fill fields
		tvBold.setText(a.getString(R.styleable.Item_itemTitle));
		btn.setText(a.getString(R.styleable.Item_itemText));
	}

	/**
	 * Unlike ItemText, which attaches the listener to the whole row, this attaches it to the
	 * button, so only button taps reach it.
	 */
	public void setOnClickListener(OnClickListener listener) {
		btn.setOnClickListener(listener);
	}
	
	public void setText(String text) {
		btn.setText(text);
	}
	
	/**
	 * The label is trimmed on read, so "  Send " comes back as "Send".
	 */
	public String getText() {
		return btn.getText().toString().trim();
	}
}
