/*
 * Serves a fixed list of fragments to a ViewPager. The page count and each page come straight from
 * the list passed in, which is held by reference, and getPageTitle returns an empty string when
 * there is no title list or the position lies past its end.
 */
package com.dalvotix.client.myhome.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

	private List<T> fragments;
	private List<String> titles;

	public FragmentListPagerAdapter(FragmentManager fm, List<T> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles != null && titles.size() > 0
				&& titles.size() - 1 >= position)
			return titles.get(position);
		else
			return "";
	}
}
