/*
 * Builds a labeled text field from the item_edittext layout, setting its hint and, optionally, its
 * input type from the XML attributes. A tap on the row focuses the field and then asks for the
 * soft keyboard. setText adds text to the end of the field rather than replacing it.
 */
package com.zalribex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalribex.android.R;
import com.zalribex.android.Utils;

public class ItemEditText extends ItemText {
	private EditText edt;
	
	public ItemEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void init(final Context context, final TypedArray a) {
		v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_edittext, this,
		        false);
	
		// keep controls
		tvBold = (TextView) v.findViewById(R.id.textViewBold);
		edt = (EditText) v.findViewById(R.id.editText);
	
		// add
		addView(v);
	
		// fill fields
		tvBold.setText(a.getString(R.styleable.Item_itemTitle));
		// A missing itemHint gives a null hint, so the field shows no hint.
		edt.setHint(a.getString(R.styleable.Item_itemHint));
		
		// itemInputType overrides the input type; -1 keeps the layout's own.
		int type = a.getInt(R.styleable.Item_itemInputType, -1);
		if (type != -1) {
			edt.setInputType(type);
		}
		
		// This calls ItemText.setOnClickListener, so the focus handler is placed on v. A later
		// call to setOnClickListener replaces it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				requestFocus(context);
			}
		});
	}
	
	/**
	 * This is an overload taking a Context, not an override of View.requestFocus().
	 */
	public void requestFocus(final Context context) {
		edt.requestFocus();
		// Showing the keyboard is posted to run 100 ms after the focus request, not in the same
		// step.
		edt.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT marks the request as not made directly by the user.
				imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}
	
	public void setText(String text) {
		if (text != null) {
			// append adds to the end of the current text: if the field holds "ab", then
			// setText("c") leaves "abc". A null argument changes nothing.
			edt.append(text);
		}
	}
	
	public String getText() {
		return Utils.getTextFromEditText(edt);
	}
	
	public EditText getEditText() {
		return edt;
	}
}
