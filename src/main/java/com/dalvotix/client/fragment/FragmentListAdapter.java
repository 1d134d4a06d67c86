/*
 * Pages a fixed list of fragments in a FragmentPagerAdapter, giving one page per list entry in
 * list order, with an optional list of tab titles.
 */
package com.dalvotix.client.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListAdapter extends FragmentPagerAdapter {
    ArrayList<? extends Fragment> fragments;
	ArrayList<String> titles;

    public FragmentListAdapter(FragmentManager fm, ArrayList<? extends Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so adding to or removing from it changes getCount;
        // notifyDataSetChanged is still needed for the pager to see it.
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
		// With no titles every page gets an empty title; otherwise titles must have an entry for
		// each position asked for.
		return titles==null||titles.size()==0?"":titles.get(position);
	}
}
