/*
 * A row whose value text is edited in an alert dialog. A tap builds a new multi-line field filled
 * with the current text. OK copies the field back into the row, and Cancel leaves the row
 * unchanged. With itemAutoTitleErase set, the bold title is hidden whenever the edited text is
 * non-empty and shown again when it is empty.
 */
package com.zalribex.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zalribex.android.R;
import com.zalribex.android.Utils;

/**
 * Row edited through a dialog. itemAutoTitleErase hides the title while the text is non-empty.
 */
public class ItemEditTextDialog extends ItemClick {
	protected boolean autoTitleErase;
	
	public ItemEditTextDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void init(final Context context, final TypedArray a) {
		super.init(context, a);
		
		// This is read after super.init, which has already set tv, tvBold and iv.
		autoTitleErase = a.getBoolean(R.styleable.Item_itemAutoTitleErase, false);
		
		// The inflated arrow is hidden, so the row shows only its title and text.
		iv.setVisibility(View.GONE);
	}
	
	@Override
	protected void onItemClick(Context context, final TypedArray a) {
		// Creates a new field each time, preloaded with the current trimmed text and the hint
		// of itemHint.
		final EditText edt = new EditText(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
		edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edt.setGravity(Gravity.TOP);
		// The trimmed row text is appended to the new, empty field, so "  note " becomes "note".
		edt.append(tv.getText().toString().trim());
		edt.setHint(a.getString(R.styleable.Item_itemHint));
	
		// The title is hidden as soon as the dialog opens if the text is not empty, before any
		// button is pressed.
		if (autoTitleErase && !Utils.getTextFromEditText(edt).equals("")) {
			tvBold.setVisibility(View.GONE);
		}
		
		builder.setView(edt);
		builder.setPositiveButton(getResources().getText(R.string.common_Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On OK, tv takes the field's text. Then the title is hidden if that text is
				// non-empty and autoTitleErase is set; otherwise it is shown.
				tv.setText(Utils.getTextFromEditText(edt));
				if (autoTitleErase && !Utils.getTextFromEditText(edt).equals("")) {
					tvBold.setVisibility(View.GONE);
				} else {
					tvBold.setVisibility(View.VISIBLE);
				}
			}
		});
		// This is the neutral button, not the negative one. Its handler does nothing, so the row
		// keeps its earlier text.
		builder.setNeutralButton(getResources().getText(R.string.common_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
	
			}
		});
		final AlertDialog alertDialog = builder.create();
		// The soft input mode is set before show(), so the window resizes for the keyboard from
		// the start.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alertDialog.show();
		// The focus listener is added after show(). On focus, it adds ALWAYS_VISIBLE to the resize
		// mode so the keyboard is shown.
		edt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}
			}
		});
	}
}
