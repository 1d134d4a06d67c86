/*
 * Serves a ViewPager from a list of views, using each page's view as its key; created views go in
 * at child index zero of the container, and destroyed ones are looked up again by list position.
 */
package com.dalvotix.client.myhome;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
	/**
	 * Starts empty, so an adapter built with the no-argument constructor reports zero pages.
	 */
	private List views = new ArrayList();

	public MyViewPagerAdapter() {
	}

	/**
	 * The given list is held, not copied, so later changes to it reach the pager.
	 */
	public MyViewPagerAdapter(List views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(((View) views.get(position)));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView((View) views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
