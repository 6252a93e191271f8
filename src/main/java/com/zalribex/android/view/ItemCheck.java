/*
 * Builds a check-box row from the item_check layout, where tapping anywhere on the row flips the
 * box. A listener given to setOnClickListener is stored and called by the row's own click handler
 * after each flip, with this view as the source. Calls to setChecked change the box without
 * calling that listener.
 */
package com.zalribex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalribex.android.R;

/**
 * Row whose whole area toggles a check box. itemChecked sets the starting state, false if absent.
 */
public class ItemCheck extends ItemText {
	protected CheckBox cb;
	/**
	 * This field has no initializer, so it is not reset after the superclass constructor has
	 * already run init.
	 */
	private OnClickListener listener;

	public ItemCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context, TypedArray a) {
		v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_check, this,
		        false);
	
		// keep controls
		tvBold = (TextView) v.findViewById(R.id.textViewBold);
		cb = (CheckBox) v.findViewById(R.id.checkBox);
	
		// add
		addView(v);
	
		// fill fields
		tvBold.setText(a.getString(R.styleable.Item_itemTitle));
		// Booleans in the TypedArray default to false, so a row without itemChecked starts
		// unchecked.
		cb.setChecked(a.getBoolean(R.styleable.Item_itemChecked, false));
		
		// the whole row toggles the check box
		cb.setClickable(false);
		
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box is flipped before the listener is called, so isChecked() inside the
				// listener already returns the new state.
				cb.setChecked(!cb.isChecked());
				if (listener != null) {
					listener.onClick(ItemCheck.this);
				}
			}
		});
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}
	
	public boolean isChecked() {
		return cb.isChecked();
	}
	
	public void setChecked(boolean check) {
		// This changes the box directly, so the stored click listener is not called.
		cb.setChecked(check);
	}
	
	public CheckBox getCheckBox() {
		return cb;
	}
}
