/*
 * Feeds a fixed list of fragments into a ViewPager, using each fragment's root view as the page. A
 * fragment is added to the manager, tagged with its class's simple name, the first time its page
 * is needed. The constructor installs the adapter on the pager at once, so the fragment list must
 * already be filled.
 */
package com.dalvotix.client.live.active;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ActiveMiddleTabDelegate$FragmentViewPagerAdapter extends
		PagerAdapter {
	private ViewPager viewPager;
	private List fragments;
	private FragmentManager fragmentManager;
	private int selectedPosition = 0;

	public ActiveMiddleTabDelegate$FragmentViewPagerAdapter(
			ActiveMiddleTabDelegate delegate,
			FragmentManager fragmentManager, ViewPager viewPager,
			List fragments) {
		this.delegate = delegate;
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		this.viewPager = viewPager;
		this.viewPager.setAdapter(this);
	}

	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		// Only the view is detached; the fragment stays added, so a later instantiateItem reuses
		// it.
		container.removeView(((Fragment) this.fragments.get(position))
				.getView());
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) this.fragments.get(position);
		if (!fragment.isAdded()) {
			FragmentTransaction ft = this.fragmentManager.beginTransaction();
			ft.add(fragment, fragment.getClass().getSimpleName());
			ft.commit();

			// Runs the add right away, so the fragment is through its creation before getView() is
			// read below.
			this.fragmentManager.executePendingTransactions();
		}
		// Skips a view that already has a parent, because adding a view that has a parent throws.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}
		return fragment.getView();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	final ActiveMiddleTabDelegate delegate;
}
