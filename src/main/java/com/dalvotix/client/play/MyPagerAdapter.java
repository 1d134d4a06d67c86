/*
 * Pages a list of views that the caller fills. The public views list is the only data. getCount
 * caches its size in count, and instantiateItem wraps positions with that cached count, so
 * getCount must have run before any page is instantiated.
 */
package com.dalvotix.client.play;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {

    public ArrayList views;
    private int count;

    @Override
    public void destroyItem(View container, int position, Object object) {

        // Position 0 is never removed from the container here; later positions are removed only
        // while the list is nonempty.
        if (position > 0) {
            if (views != null && views.size() > 0)
                ((ViewPager) container).removeView((View) views.get(position));
        }


    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        count = views == null ? 0 : views.size();
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Any exception from adding the view is ignored, and the same view is still returned.
        try {
            ((ViewPager) container).addView((View) views.get(position % count), 0);
        } catch (Exception e) {

        }
        return views.get(position % count);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

}
