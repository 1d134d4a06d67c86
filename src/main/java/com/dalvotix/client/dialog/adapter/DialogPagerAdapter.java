/*
 * Supplies a ViewPager with prebuilt MenuRecyclerView pages, adding each page view to the
 * container when it is shown and removing it when it is destroyed. The page view itself serves as
 * the page key, and getItemPosition returns POSITION_NONE, so every notifyDataSetChanged after
 * setPages rebuilds all pages.
 */
package com.dalvotix.client.dialog.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.dialog.base.MenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DialogPagerAdapter extends PagerAdapter{

    private List<MenuRecyclerView> pages;

    public DialogPagerAdapter() {
        pages = new ArrayList<>();
    }

    /**
     * A null list is ignored; otherwise the entries are copied into this adapter's own list, so
     * later changes to the caller's list are not seen.
     */
    public void setPages(List<MenuRecyclerView> pages) {
        if (null != pages) {
            if (!this.pages.isEmpty()) this.pages.clear();
            this.pages.addAll(pages);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return null == pages || pages.size() <= 0 ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
