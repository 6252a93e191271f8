package com.zalribex.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.zalribex.android.R;

/**
 * A panel made of a handle and a content that slides out from the handle's side. A tap on the
 * handle opens or closes it; setOpen does the same from code. The layout names the two children:
 * app:handle and app:content (ids), app:position (top: the content lies above the handle and the
 * panel opens downwards; bottom: the reverse) and app:animationDuration (ms).
 */
public class Panel extends LinearLayout {

	public static final int TOP = 0;
	public static final int BOTTOM = 1;

	/**
	 * Told when the panel starts and ends opening or closing.
	 */
	public static interface OnPanelListener {

		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);

		void onPanelOpening(Panel panel);

		void onPanelClosing(Panel panel);
	}

	private int handleId;
	private int contentId;
	private int position;
	private int animationDuration;

	private View handle;
	private View content;

	private boolean animating = false;
	private OnPanelListener panelListener;

	public Panel(Context context) {
		this(context, null);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		handleId = a.getResourceId(R.styleable.Panel_handle, 0);
		contentId = a.getResourceId(R.styleable.Panel_content, 0);
		position = a.getInt(R.styleable.Panel_position, TOP);
		animationDuration = a.getInt(R.styleable.Panel_animationDuration, 300);
		a.recycle();

		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		handle = findViewById(handleId);
		content = findViewById(contentId);
		if (handle == null || content == null) {
			throw new IllegalArgumentException("Panel needs the ids of its handle and content children");
		}

		// The handle sits on the side the panel opens towards.
		removeView(handle);
		if (position == TOP) {
			addView(handle);
		}
		else {
			addView(handle, 0);
		}

		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!isOpen(), true);
			}
		});

		content.setVisibility(GONE);
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	public int getAnimationDuration() {
		return animationDuration;
	}

	public boolean isOpen() {
		return content.getVisibility() == VISIBLE;
	}

	/**
	 * Opens or closes the panel.
	 * @param open true to open, false to close.
	 * @param animate true to slide, false to change at once.
	 * @return false if the panel is already in that state or is sliding, true otherwise.
	 */
	public boolean setOpen(boolean open, boolean animate) {
		if (open == isOpen() || animating) {
			return false;
		}

		if (open) {
			content.setVisibility(VISIBLE);
			if (panelListener != null) {
				panelListener.onPanelOpening(this);
			}
		}
		else if (panelListener != null) {
			panelListener.onPanelClosing(this);
		}

		// A panel not on screen would never end its animation: it changes at once.
		if (!animate || animationDuration <= 0 || getWindowToken() == null) {
			finishMove(open);
			return true;
		}

		// The whole panel slides by the content's height, so the handle follows the content.
		content.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int delta = content.getMeasuredHeight() * (position == TOP ? -1 : 1);

		TranslateAnimation slide = open ? new TranslateAnimation(0, 0, delta, 0) : new TranslateAnimation(0, 0, 0, delta);
		slide.setDuration(animationDuration);
		slide.setInterpolator(new DecelerateInterpolator());
		final boolean opening = open;
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				finishMove(opening);
			}
		});
		animating = true;
		startAnimation(slide);
		return true;
	}

	private void finishMove(boolean open) {
		animating = false;
		clearAnimation();
		if (open) {
			if (panelListener != null) {
				panelListener.onPanelOpened(this);
			}
		}
		else {
			content.setVisibility(GONE);
			if (panelListener != null) {
				panelListener.onPanelClosed(this);
			}
		}
	}
}
