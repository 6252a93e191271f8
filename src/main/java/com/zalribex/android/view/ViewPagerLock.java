/*
 * A ViewPager whose swiping by touch can be switched off with lock(true). While locked, both touch
 * methods return false without passing the event on, so the pager neither intercepts nor handles
 * touches. Page changes made from code are not affected.
 */
package com.zalribex.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerLock extends ViewPager {

	private boolean lock;
	
	public ViewPagerLock(Context context) {
		super(context);

		lock = false;
	}
	
	public ViewPagerLock(Context context, AttributeSet attrs) {
		super(context, attrs);

		lock = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (lock) {
			// Returning false reports that the event was not handled, so the pager does not
			// scroll.
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (lock) {
			// Not intercepting lets children inside the page still receive their touches.
			return false;
		} else {
			return super.onInterceptTouchEvent(event);
		}
	}
	
	public void lock(boolean lock) {
		this.lock = lock;
	}
}
