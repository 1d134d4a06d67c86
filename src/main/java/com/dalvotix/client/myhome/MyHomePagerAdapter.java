/*
 * Hands the pager the caller's own fragment and title lists by position. The lists are stored as
 * given, so titles must follow the same order as fragments.
 */
package com.dalvotix.client.myhome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The profile pages (dynamic, song lists, works, comments) with their tab titles. */
public class MyHomePagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;
    private final ArrayList<String> titles;

    public MyHomePagerAdapter(Fragment host, FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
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
        // A null fragment list means no pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null titles list, or one shorter than the fragments, gives no title for that tab
        // instead of an index error.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
