/*
 * Pages through a list of ready-made views, adding each to the ViewPager when its position is
 * instantiated and removing it when destroyed; the view itself serves as the page key.
 */
package com.dalvotix.client.myhome.ui.pager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPagerAdapter<T extends View> extends PagerAdapter {
    ArrayList<T> views;

    public ViewListPagerAdapter(ArrayList<T> views){
        setViews(views);
    }
    public void setViews(ArrayList<T> views) {
        // A null list becomes empty, so getCount returns 0 instead of throwing.
        if(views == null){
            this.views = new ArrayList<>();
        }else{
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
        ((ViewPager) container).addView(views.get(position));
        // Returning the view as the key lets isViewFromObject match pages by identity.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
