/*
 * Serves the landscape gift dialog's tabs to a ViewPager and a tab strip, reading everything from
 * the delegate's giftStoreData.tabs list of GiftTab. instantiateItem takes a page view from the
 * delegate's pool and binds it with that tab's gifts and the container size. destroyItem returns
 * the view to the pool. Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged
 * rebuilds every page and then asks the delegate to redraw its indicator and empty state.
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
 * 礼品页面的adapter
 */
public class GiftStoreAdapter extends PagerAdapter implements PagedDataSource {

    final GiftStoreDialogLanscapeDelegate delegate;

    public GiftStoreAdapter(GiftStoreDialogLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getTabCount() {
        return delegate.giftStoreData.getTabCount();//返回页数
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return delegate.giftStoreData.getTabTitle(position);	//加载界面顶部tab的title的值
    }

    @Override
    public int getPageId(int position) {
        List tabs = delegate.giftStoreData.tabs;//获取礼物的tab
        // An empty list yields id 0; otherwise position must lie within the list.
        return tabs.isEmpty() ? 0 : ((GiftTab) tabs.get(position)).getId();
    }

    @Override
    public int getPagePosition(int tabId) {
        List tabs = delegate.giftStoreData.tabs;
        for (int i = 0; i < tabs.size(); ++i) {
            if (tabId == ((GiftTab) tabs.get(i)).getId()) {
                return i;
            }
        }
        // An unknown id falls back to the first tab, e.g. id 7 with tab ids [3, 5] gives 0.
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View itemView = (View) object;
        container.removeView(itemView);
        // The detached view goes back to the delegate's pool so a later instantiateItem can reuse
        // it instead of inflating.
        delegate.recycleItemView(itemView);
    }

    @Override
    public int getCount() {
        return delegate.giftStoreData.tabs.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;	//返回POSITION_NONE更新所有视图
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = delegate.obtainItemView();
        // The delegate sets this holder as the tag when it inflates the view, so pooled and fresh
        // views both carry one.
        GiftItemHolder2 holder = (GiftItemHolder2) itemView.getTag();
        holder.bind(((GiftTab) delegate.giftStoreData.tabs.get(position)).getGifts(), container.getWidth(), container.getHeight());
        container.addView(itemView);
        Logger.debug("hzd1", "instantaItem" + position);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after super so the indicator and empty state read the refreshed tab list.
        delegate.updateIndicator();
        delegate.updateEmptyState();
    }

}
