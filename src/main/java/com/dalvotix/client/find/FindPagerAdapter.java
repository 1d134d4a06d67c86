package com.dalvotix.client.find;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the find screen, in the order of the list FindFragment builds.
 */
class FindPagerAdapter extends FragmentPagerAdapter {

    private final FindFragment fragment;
    private final ArrayList<Fragment> fragments;

    FindPagerAdapter(FindFragment fragment, FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragment = fragment;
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
}
