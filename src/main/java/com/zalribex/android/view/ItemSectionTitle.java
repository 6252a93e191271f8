/*
 * A title-only row. It inflates item_section_title, fills the title from itemTitle and sets its
 * gravity from itemTitleGravity. It extends Item directly, so it has no v field and no click
 * routing.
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

public class ItemSectionTitle extends Item {
	protected TextView tvBold;

	public ItemSectionTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		// init is called from the constructor, so a subclass override runs before that subclass's
		// own field initializers.
		init(context, getContext().obtainStyledAttributes(attrs, R.styleable.Item));
	}

	protected void init(Context context, TypedArray a) {
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_section_title, this,
			false
		);

		// keep controls
		tvBold = (TextView) v.findViewById(R.id.textViewBold);

		// add
		addView(v);

		// fill fields
		tvBold.setText(a.getString(R.styleable.Item_itemTitle));

		// itemTitleGravity sets the title gravity, left when absent.
		tvBold.setGravity(a.getInt(R.styleable.Item_itemTitleGravity, Gravity.LEFT));
	}

	public void setItemTitle(String itemTitle) {
		tvBold.setText(itemTitle);
	}

	/**
	 * The argument s is not used. The method returns the current title text.
	 */
	public String getItemTitle(String s) {
		return tvBold.getText().toString();
	}
}
