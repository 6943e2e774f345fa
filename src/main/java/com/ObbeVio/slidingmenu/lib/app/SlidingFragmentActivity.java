package com.ObbeVio.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ObbeVio.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose content lies above a sliding menu. The SlidingMenu is the window's
 * content, so views of the content layout are found by id as usual.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	/** Usable right after onCreate, before setContentView. */
	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
		attach();
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
		attach();
	}

	private void attach() {
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}
}
