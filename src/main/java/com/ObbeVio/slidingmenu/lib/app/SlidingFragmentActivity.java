package com.ObbeVio.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ObbeVio.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose content lies above a sliding menu.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	public void setBehindContentView(View view) {
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}
}
