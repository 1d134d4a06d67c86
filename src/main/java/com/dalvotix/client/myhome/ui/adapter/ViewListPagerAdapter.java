/*
 * Pages a ViewPager through a list of ready-made views. Each page object is the view itself: it is
 * added to the container when instantiated and removed when destroyed, so isViewFromObject is an
 * identity check.
 */
package com.dalvotix.client.myhome.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 以View列表为页面的Pager适配器。
 */
public class ViewListPagerAdapter<T extends View> extends PagerAdapter {
    /**
     * Never null, because setViews swaps a null argument for an empty list and getCount then
     * returns 0. A non-null list is kept by reference.
     */
    ArrayList<T> views;
    
    public ViewListPagerAdapter(ArrayList<T> views) {
        setViews(views);
    }
    
    public void setViews(ArrayList<T> views) {
        if (views==null) {
            this.views = new ArrayList<T>();
        } else {
            this.views = views;
        }
    }
    
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager)container).addView(views.get(position));
        return views.get(position);
    }
    
    @Override
    public int getItemPosition(Object object) {
        // The default answer is POSITION_UNCHANGED, so the pager keeps its existing pages across
        // notifyDataSetChanged.
        return super.getItemPosition(object);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
