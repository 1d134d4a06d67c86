/*
 * Serves a fixed list of prebuilt views to a ViewPager, one page per list entry, where each view
 * is both the page content and the key the pager tracks it by.
 */
package com.dalvotix.client.myhome.calendar;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class CalendarPagerAdapter extends PagerAdapter {


    List<View> views;


    public CalendarPagerAdapter(List<View> views) {
        this.views = views;

    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }


    /**
     * Inserts the page at child index 0 and returns the view itself, which is why isViewFromObject
     * can compare by identity.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
