/*
 * A tappable row that opens a list dialog and shows the chosen entry as its text. The value is
 * either startAt plus the index of the tapped entry, or, when itemEntryValues is given, the number
 * at that index in that list. Entries come from itemEntries, or from setArray when that attribute
 * is absent. The setters keep value and the shown text in step.
 */
package com.zalribex.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zalribex.android.R;

public class ItemSingleChoiceDialog extends ItemClick {
	/**
	 * This initializer runs after the superclass constructor has called init. That is harmless
	 * here, because init does not set the listener.
	 */
	private DialogInterface.OnClickListener listener = null;
	private CharSequence[] array;
	private CharSequence[] arrayValues;
	private int startAt;
	
	public ItemSingleChoiceDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs after init, which already read itemEntries, so array is read a second time
		// here.
		array = getContext().obtainStyledAttributes(attrs, R.styleable.Item).getTextArray(R.styleable.Item_itemEntries);
		// This replaces the arrow image that ItemClick's layout provides with a down arrow.
		iv.setImageResource(R.drawable.arrow_orange_down);
	}
	
	@Override
	protected void init(Context context, TypedArray a) {
		super.init(context, a);
		array = a.getTextArray(R.styleable.Item_itemEntries);
		arrayValues = a.getTextArray(R.styleable.Item_itemEntryValues);
		// With no itemStartAt, indexes count from 0.
		startAt = a.getInteger(R.styleable.Item_itemStartAt, 0);
	}

	@Override
	protected void onItemClick(Context context, final TypedArray a) {
		// The XML array wins. setArray affects the dialog only when itemEntries is absent.
		CharSequence[] items = a.getTextArray(R.styleable.Item_itemEntries) == null ? array : a.getTextArray(R.styleable.Item_itemEntries);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// With itemEntryValues, values come from that parallel numeric list; otherwise value
				// is startAt plus the index.
				if (arrayValues != null) {
					setValueAtIndex(item);
				} else {
					// Example: startAt is 1 and the entries are A, B and C. Tapping index 2 calls
					// setValue(3), which shows C.
					setValue(startAt + item);
				}
				if (listener != null) {
					// The caller's listener runs after value and the text have been updated.
					listener.onClick(dialog, item);
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void setOnItemClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}
	
	public CharSequence[] getArray() {
		return array;
	}
	
	public void setArray(String[] array) {
		this.array = array;
	}
	
	/**
	 * This needs itemEntryValues, since it reads arrayValues. It finds the first entry whose
	 * number equals value; comparing the Long from valueOf with a long unboxes it, so the check is
	 * numeric. If nothing matches, value is still stored but the text stays as it was.
	 */
	public void setArrayValue(long value) {
		super.setValue(value);
		int index = -1;
		for (int i = 0; i < arrayValues.length; ++i) {
			if (Long.valueOf(arrayValues[i].toString()) == value) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			tv.setText(array[index]);
		}
	}
	
	public void setValueAtIndex(int index) {
		// An entry that is not a valid long makes Long.valueOf throw NumberFormatException.
		// Example: values "10" and "20" with index 1 give value 20 and show the entry at array[1].
		long value = Long.valueOf(arrayValues[index].toString());
		super.setValue(value);
		tv.setText(array[index]);
	}
	
	@Override
	public void setValue(long value) {
		super.setValue(value);
		// The index is used only when value is in [startAt, startAt + length). For example,
		// startAt 1 with three entries accepts values 1 to 3. Any other value is stored without
		// changing the text.
		int index = (int)value - startAt;
		if (value - startAt >= 0 && value < array.length + startAt) {
			tv.setText(array[index]);
		}
	}
}
