package com.ObbeVio.fragment;

import android.support.v4.app.Fragment;

import com.ObbeVio.slidingmenu.lib.SlidingMenu;

/**
 * Settings page: the alarm notification options.
 */
public class FgSetting extends Fragment {
	private SlidingMenu sm;

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}
}
