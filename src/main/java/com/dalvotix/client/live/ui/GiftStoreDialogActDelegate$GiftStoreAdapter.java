/*
 * Feeds gift tabs to a ViewPager, one page per GiftTab in the delegate's giftDataManager.tabs, and
 * maps between page positions and tab ids. Page views come from the delegate's pool through
 * obtainPageView. They are filled through the GridViewHolder stored in their tag, and they go back
 * to the pool in destroyItem. Every notifyDataSetChanged also refreshes the delegate's page
 * indicator and empty state.
 */
package com.dalvotix.client.live.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.live.data.GiftTab;
import com.dalvotix.client.live.widget.PagedDataSource;

import java.util.List;

/**
 * paged gift data source adapter.
 */
public class GiftStoreDialogActDelegate$GiftStoreAdapter extends PagerAdapter implements PagedDataSource {

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View vw = (View) object;
        container.removeView(vw);
        // Hands the detached page to the delegate's view cache so a later instantiateItem can
        // reuse it.
        GiftStoreDialogActDelegate.access$3200(delegate, vw);
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return delegate.giftDataManager.tabs.size();
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
     */
    @Override
    public int getItemPosition(Object arg0) {
        // Returning POSITION_NONE for every object makes the ViewPager drop and rebuild all live
        // pages on each notifyDataSetChanged. This way a changed tab list or gift list is always
        // rebound.
        return POSITION_NONE;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = delegate.obtainPageView();

        // The tag is set when obtainPageView inflates a fresh page, and recycled pages keep it.
        // The container size is passed so the holder can size its grid to the pager.
        GridViewHolder holder = (GridViewHolder) pageView.getTag();
        holder.setData(((GiftTab) delegate.giftDataManager.tabs.get(position)).getGifts(),
                container.getWidth(), container.getHeight());
        container.addView(pageView);
        Logger.debug("hzd1", "instantaItem"+position);
        return pageView;
    }

    public GiftStoreDialogActDelegate$GiftStoreAdapter(GiftStoreDialogActDelegate giftStoreDialogActDelegate) {
        delegate = giftStoreDialogActDelegate;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return delegate.giftDataManager.getTabTitle(pos);
    }

    @Override
    public int getTabCount() {
        return delegate.giftDataManager.getTabCount();
    }

    @Override
    public int getPageId(int pos) {
        List categories = delegate.giftDataManager.tabs;
        // With no tabs this returns 0 instead of reading the list.
        return categories.isEmpty() ? 0 : ((GiftTab) categories.get(pos)).getId();
    }

    @Override
    public int getPagePosition(int pid) {
        List categories = delegate.giftDataManager.tabs;
        for (int i = 0; i < categories.size(); ++i) {
            // Linear search by tab id. An unknown id falls back to position 0, the same as the
            // first tab.
            if (pid == ((GiftTab) categories.get(i)).getId())
                return i;
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // The base call runs first so the pager's page state is updated before the delegate reads
        // getCurrentItem for the indicator and empty layout.
        super.notifyDataSetChanged();
        delegate.updateIndicator();
        delegate.updateEmptyState();
    }

    final GiftStoreDialogActDelegate delegate;
}
