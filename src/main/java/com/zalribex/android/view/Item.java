/*
 * A LinearLayout base for the item rows that holds one long value, which stays -1 until a subclass
 * or caller sets it.
 */
package com.zalribex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Item extends LinearLayout {
	protected long value = -1;

	public Item(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setValue(long value) {
		this.value = value;
	}
	
	public long getValue() {
		return value;
	}
}
