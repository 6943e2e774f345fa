package com.ObbeVio.adapter;

import android.widget.RelativeLayout;

/**
 * One page of video windows per RelativeLayout.
 */
public class PlayViewPagerAdapter extends ViewPagerAdapter {
	public PlayViewPagerAdapter(RelativeLayout[] pages) {
		super(pages);
	}
}
