/*
 * Feeds a ViewPager one page per fragment in the given list, in list order.
 */
package com.dalvotix.client.myhome.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter<T extends Fragment> extends FragmentPagerAdapter {
    /**
     * Stored by reference, so getCount follows later changes to the caller's list.
     */
    private List<T> fragments;
    private List<String> titles;

    public FragmentTabAdapter(FragmentManager fragmentManager, List<T> fragmentsList) {
        super(fragmentManager);
        fragments = fragmentsList;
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
        // The title is empty unless titles holds an entry at position; for example, two titles and
        // position 2 give an empty string.
        String title="";
        if(titles != null && titles.size() > 0 && titles.size() - 1 >= position){
            title= titles.get(position);
        }
        return title;
    }
}
