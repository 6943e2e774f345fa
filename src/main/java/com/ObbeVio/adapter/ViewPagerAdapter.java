/*
 * Serves pages from a fixed array. The pager gets each page view back as its key object, so
 * isViewFromObject compares identity.
 */
package com.ObbeVio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page per view.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private View[] pages;

	public ViewPagerAdapter(View[] pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages[position];
		// A view can have only one parent, and addView throws otherwise, so a page still attached
		// is detached first.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
