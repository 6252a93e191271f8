/*
 * A rating row made from the item_rating layout: a title and a group of four radio buttons.
 * Choosing a button sets the inherited value to a number from 1 to 4. Calling setValue checks the
 * matching button. Both directions share the same value field.
 */
package com.zalribex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalribex.android.R;

public class ItemRating extends ItemText {
	protected RadioGroup rgRating;
	
	public ItemRating(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context, TypedArray a) {
		v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_rating, this,
		        false);
	
		// keep controls
		tvBold = (TextView) v.findViewById(R.id.textViewBold);
		rgRating = (RadioGroup)v.findViewById(R.id.radioGroupRating);

		// add
		addView(v);
	
		// fill fields
		tvBold.setText(a.getString(R.styleable.Item_itemTitle));

		rgRating.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id, such as the -1 a cleared group reports, matches no case and leaves
				// value as it was.
				switch(checkedId) {
					case R.id.radioRating1:
						value = 1;
						break;
					case R.id.radioRating2:
						value = 2;
						break;
					case R.id.radioRating3:
						value = 3;
						break;
					case R.id.radioRating4:
						value = 4;
						break;
				}
			}
		});
	}
	
	/**
	 * The field is set first. Checking the button then triggers the listener above, which stores
	 * the same number again.
	 */
	@Override
	public void setValue(long value) {
		super.setValue(value);
		
		// radio buttons are ordered from 4 down to 1
		if (value > 0 && value <= 4) {
			// The child index is 4 - value: value 4 gives child 0, value 3 gives child 1, and
			// value 1 gives child 3. A value outside 1 to 4 is stored, but the buttons keep their
			// state.
			rgRating.check(rgRating.getChildAt((int)(4 - value)).getId());
		}
	}
}
