package com.zalribex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows hold horizontal ViewPagers. A drag that goes more sideways than up or down
 * is left to the row's pager; the list scrolls only on vertical drags.
 */
public class ListViewPager extends ListView {

	private float xDistance;
	private float yDistance;
	private float lastX;
	private float lastY;

	public ListViewPager(Context context) {
		super(context);
	}

	public ListViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				xDistance = 0;
				yDistance = 0;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				xDistance += Math.abs(ev.getX() - lastX);
				yDistance += Math.abs(ev.getY() - lastY);
				lastX = ev.getX();
				lastY = ev.getY();
				if (xDistance > yDistance) {
					// Sideways: the touch goes on to the pager under it.
					return false;
				}
				break;
			default:
				break;
		}

		return super.onInterceptTouchEvent(ev);
	}
}
