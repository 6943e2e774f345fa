package com.ObbeVio.slidingmenu.lib;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A menu view behind the content view.
 */
public class SlidingMenu extends RelativeLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setBehindWidth(int width) {
	}

	public void setTouchmodeMarginThreshold(int threshold) {
	}

	public void showMenu() {
	}

	public void showContent() {
	}
}
