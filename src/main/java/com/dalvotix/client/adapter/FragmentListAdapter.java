/*
 * Supplies a ViewPager with a fixed list of fragments: each page position is the list index, and
 * the page count is the list size read at each call.
 */
package com.dalvotix.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private List<T> fragments;

    public FragmentListAdapter(FragmentManager fm, List<T> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }
}
