/*
 * Serves a ViewPager a fixed set of fragments built by the caller and labels each page with the
 * title at the same index. Both lists are held by reference, so later changes to them show up
 * here. titles needs at least as many entries as fragments, because getPageTitle indexes it with
 * pager positions.
 */
package com.dalvotix.client.dj;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of DJCollectionlistActivity: fragments and titles are index-aligned.
 */
public class DJTabAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;
    private final ArrayList<String> titles;

    public DJTabAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows fragments only, not titles.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
