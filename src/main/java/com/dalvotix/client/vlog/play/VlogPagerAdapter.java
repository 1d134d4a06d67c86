/*
 * Serves a caller-owned list of VlogPlayerFragment pages to a ViewPager, with each position taken
 * straight from the list. To force a refresh, call prepareRefresh before notifyDataSetChanged;
 * getItemPosition then returns POSITION_NONE for the next refreshCount calls, so the pager
 * rebuilds those pages, and after that it falls back to the default.
 */
package com.dalvotix.client.vlog.play;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class VlogPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Held by reference, so changes the caller makes to this list change getCount and getItem.
     */
    private ArrayList<VlogPlayerFragment> fragments;
    boolean refreshPending;
    private int refreshCount=0;

    public VlogPagerAdapter(FragmentManager fm, ArrayList<VlogPlayerFragment> fragments) {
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
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * Example: with 4 pages now and newItemCount 2, the next 6 getItemPosition calls return
     * POSITION_NONE; getCount is read here, before the caller changes the list.
     */
    public void prepareRefresh(int newItemCount) {
        refreshPending = true;
        // 接下来refreshCount次getItemPosition返回POSITION_NONE，强制重建页面
        refreshCount = newItemCount+getCount();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (refreshPending) {
            if (refreshCount > 0) {
                refreshCount--;
                return POSITION_NONE;
            } else {
                // The flag is cleared on the first call after the count runs out, and that call
                // already gets the default position.
                refreshPending = false;
            }
        }
        return super.getItemPosition(object);
    }
}
