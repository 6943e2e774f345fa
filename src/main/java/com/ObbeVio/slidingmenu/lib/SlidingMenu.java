package com.ObbeVio.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A menu view behind the content view. The content slides right by the behind width to reveal
 * the menu on the left.
 */
public class SlidingMenu extends RelativeLayout {
	public static final int LEFT = 0;
	/** Only a swipe starting within the margin set by setTouchmodeMarginThreshold opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A swipe starting anywhere opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View above, behind;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindWidth, marginThreshold;
	private float fadeDegree;
	/** How far the content is moved right, 0 (closed) to behindWidth (open). */
	private float offset;
	private boolean menuShowing, tracking, dragging;
	private float downX, downY, downOffset;
	private final int touchSlop;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The content view, drawn above the menu. */
	public void setContent(View view) {
		if (above != null)
			removeView(above);
		above = view;
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOffset(offset);
	}

	/** The menu view, drawn behind the content. */
	public void setMenu(View view) {
		if (behind != null)
			removeView(behind);
		behind = view;
		addView(behind, 0, new LayoutParams(behindWidth > 0 ? behindWidth : LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOffset(offset);
	}

	/** LEFT is the only side: the menu lies on the left. */
	public void setMode(int mode) {
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		setOffset(offset);
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		if (behind != null)
			behind.getLayoutParams().width = width;
		requestLayout();
		setOffset(menuShowing ? width : 0);
	}

	public void setTouchmodeMarginThreshold(int threshold) {
		marginThreshold = threshold;
	}

	public void showMenu() {
		menuShowing = true;
		setOffset(behindWidth);
	}

	public void showContent() {
		menuShowing = false;
		setOffset(0);
	}

	private void setOffset(float x) {
		offset = Math.max(0, Math.min(x, behindWidth));
		if (above != null)
			above.setTranslationX(offset);
		if (behind != null) {
			behind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
			// The menu fades in as it opens: fully shown it is opaque, at its start 1 - fadeDegree.
			behind.setAlpha(behindWidth > 0 ? 1 - fadeDegree * (1 - offset / behindWidth) : 1);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = offset;
			dragging = false;
			// Closed, a swipe may start only within the edge margin unless the whole screen is
			// allowed; open, any swipe may close it, and a tap on the uncovered content does too.
			tracking = menuShowing || touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= marginThreshold;
			return menuShowing && downX >= offset;
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		}
		return false;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		if (tracking && !dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY))
			dragging = true;
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev))
				setOffset(downOffset + ev.getX() - downX);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// A drag settles on the nearer side; a tap keeps the menu open only when it hit the menu.
			if (dragging ? offset > behindWidth / 2 : menuShowing && downX < downOffset)
				showMenu();
			else
				showContent();
			break;
		}
		return true;
	}
}
