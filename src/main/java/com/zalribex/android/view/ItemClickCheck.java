/*
 * Extends the tappable row by putting a new CheckBox in front of the title and value. It reads its
 * starting state from itemChecked.
 */
package com.zalribex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zalribex.android.R;

public class ItemClickCheck extends ItemClick {
	protected CheckBox cb;

	public ItemClickCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context, TypedArray a) {
		// ItemClick's init inflates the row and sets v. The box can only be inserted into it after
		// that call.
		super.init(context, a);
		
		// This LayoutParams is LinearLayout.LayoutParams: the box takes its own width and the full
		// height of the row.
		cb = new CheckBox(context);
		cb.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT
		));
		cb.setGravity(Gravity.CENTER);
		// The 75 is raw pixels of right padding between the box and the title.
		cb.setPadding(0, 0, 75, 0);
		((LinearLayout)v).addView(cb, 0);
		
		// Booleans in the TypedArray default to false, so without itemChecked the box starts
		// unchecked.
		cb.setChecked(a.getBoolean(R.styleable.Item_itemChecked, false));
	}
	
	// by default, block click
	protected void onItemClick(Context context, TypedArray a) {
		
	}
	
	public boolean isChecked() {
		return cb.isChecked();
	}
	
	public void setChecked(boolean check) {
		cb.setChecked(check);
	}
	
	public CheckBox getCheckBox() {
		return cb;
	}
}
