/*
 * Exposes the delegate's gift tabs to a ViewPager and to a paged tab source. Counts, titles and
 * ids all come from the delegate's storeData tab list. Page views are borrowed from the delegate's
 * pool and handed back to it, and every data change also refreshes the delegate's indicator and
 * empty state.
 */
package com.dalvotix.client.live.active;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.framework.component.debug.Logger;
import com.dalvotix.client.live.data.GiftTab;
import com.dalvotix.client.live.widget.PagedDataSource;

import java.util.List;

public class ActiveGiftStoreDialogDelegate$GiftStoreAdapter extends PagerAdapter implements PagedDataSource {
	ActiveGiftStoreDialogDelegate delegate;

	@Override
	public int getTabCount() {
		return this.delegate.storeData.getTabCount();
	}

	@Override
	public CharSequence getPageTitle(int pageIndex) {
		return this.delegate.storeData.getTabTitle(pageIndex);
	}

	/**
	 * Returns 0 when there are no tabs; otherwise index must lie within the tab list.
	 */
	@Override
	public int getPageId(int index) {
		List tabs = this.delegate.storeData.tabs;
		if (tabs.isEmpty()) {
			return 0;
		}
		return ((GiftTab)tabs.get(index)).getId();
	}

	/**
	 * Linear search for the tab whose id equals gid; an unknown id falls back to position 0, the
	 * same answer as the first tab.
	 */
	@Override
	public int getPagePosition(int gid) {
		List tabs = this.delegate.storeData.tabs;
		for (int i = 0; i < tabs.size(); i++) {
			GiftTab tab = (GiftTab)tabs.get(i);
			if (gid == tab.getId()) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View)object;
		container.removeView(v);
		this.delegate.recyclePageView(v);
	}

	@Override
	public int getCount() {
		return this.delegate.storeData.tabs.size();
	}

	/**
	 * -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged the pager destroys and
	 * reinstantiates every page rather than keeping old ones.
	 */
	@Override
	public int getItemPosition(Object object) {
		return -2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = this.delegate.obtainPageView();
		GiftPageHolder holder = (GiftPageHolder)v.getTag();
		GiftTab tab = (GiftTab)this.delegate.storeData.tabs.get(position);

		// The holder gets the tab's gifts together with the container's current width and height.
		holder.bind(tab.getGifts(), container.getWidth(),
				container.getHeight());

		container.addView(v);
		Logger.log("hzd1", "instantaItem"+position);
		return v;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		this.delegate.updateIndicator();
		this.delegate.updateEmptyState();
	}
}
