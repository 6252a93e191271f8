/*
 * Builds a row from the item_help layout: a title and a help image button. Pressing the button
 * starts WebViewActivity, passing a path and a page title as extras. Both values are read once
 * from the XML attributes at construction time.
 */
package com.zalribex.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.activities.WebViewActivity;

public class ItemHelp extends ItemText {
	protected ImageView btnHelp;
	protected String path;
	protected String title;
	
	public ItemHelp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The title view is kept in a local variable, so this init does not set the inherited tvBold
	 * field.
	 */
	@Override
	protected void init(Context context, TypedArray a) {
		v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_help, this,
		        false);
	
		// keep controls
		TextView tvBold = (TextView) v.findViewById(R.id.textViewBold);
		btnHelp = (ImageView) v.findViewById(R.id.buttonHelp);

		// add
		addView(v);
	
		// fill fields
		tvBold.setText(a.getString(R.styleable.Item_itemTitle));
		
		// The values are stored in fields, so each tap sends the values read at construction time.
		path = a.getString(R.styleable.Item_itemHelpPath);
		// itemHelpTitle titles the help page; without it the row title (itemTitle) is used.
		title = a.getString(R.styleable.Item_itemHelpTitle) == null ? a.getString(R.styleable.Item_itemTitle) : a.getString(R.styleable.Item_itemHelpTitle);
	
		btnHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getContext() is the Context this view was created with.
				Intent i = new Intent(getContext(), WebViewActivity.class);
				// path comes from itemHelpPath and is null if that attribute is missing.
				i.putExtra(Constants.BUNDLE_PATH, path);
				i.putExtra(Constants.BUNDLE_TITLE, title);
				// The help page opens as a new activity started from that Context.
				getContext().startActivity(i);
			}
		});
	}
}
