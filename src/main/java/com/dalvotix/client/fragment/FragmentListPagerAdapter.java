/*
 * Supplies a pager with pages from a list of fragments passed in by the caller, using each list
 * index as the page position and the list size as the page count. Page titles come from the titles
 * list when it is set.
 */
package com.dalvotix.client.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    ArrayList<? extends Fragment> fragments;
    ArrayList<String> titles;
    public FragmentListPagerAdapter(FragmentManager fm,
            ArrayList<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    public int getCount() {
        return fragments.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // A page gets a title from titles only when the list is non-null and non-empty, and it
        // then needs an entry for every position; otherwise the title is "".
        if (titles != null&& (titles == null || titles.size() != 0) ) {
            return titles.get(position);
        } else {
            return "";
        }
    }
}
