/*
 * Pager adapter over a list of ready-made views supplied by the caller, one page per view. Each
 * page object is the view itself: it is added to the pager when requested and removed when the
 * pager destroys it.
 */
package com.dalvotix.client.play.lockscreen;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class LockScreenPagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<View> views = null;

    public LockScreenPagerAdapter(Activity activity){
        this.activity = activity;

    }

    public void setViews(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // Until setViews is called, the pager has no pages.
        if (views != null)
            return views.size();
        else
            return 0;
    }

    @Override
    public boolean isViewFromObject(View pArg0, Object pArg1) {
        // Pages are the views themselves, so identity comparison is enough.
        return pArg0 == (View) pArg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A view that already has a parent is not added again, since addView throws for a child
        // that has one. The same view is returned either way, so isViewFromObject still matches
        // it.
        if (views.get(position) != null && views.get(position).getParent() == null) {
            container.addView(views.get(position));
        }
        return views.get(position);
    }

}
