/*
 * Supplies a ViewPager with pages from a caller-supplied list of views: each view is added to the
 * container when its page is created, removed when destroyed, and returned as that page's key.
 */
package com.dalvotix.client.myhome;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyHomeHeadViewsAdapter extends PagerAdapter {

	private List views;

	public MyHomeHeadViewsAdapter(List views) {
		super();
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero pages.
		if (views != null && views.size() > 0) {
			return views.size();
		}
		return 0;
	}
	/**
	 * -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every page is treated as
	 * gone and rebuilt from the list.
	 */
	@Override
	public int getItemPosition(Object object) {
		return -2;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView((View) views.get(position));
		return views.get(position);
	}
	/**
	 * This works because instantiateItem returns the view itself as the page key.
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
}
