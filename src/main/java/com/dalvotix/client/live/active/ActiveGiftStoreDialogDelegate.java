/*
 * Owns the gift store panel's pager, page indicator and empty-state views, plus two pools of
 * reusable views: whole pages and grid cells. Pooled views are held through WeakReference, so the
 * garbage collector may drop them; the obtain methods then inflate a fresh layout and attach a
 * holder as its tag. The adapter hands pages back through recyclePageView and asks obtainPageView
 * for new ones. updateIndicator and updateEmptyState both read the tab under the pager's current
 * item, so they need storeData, pager and the views set first.
 */
package com.dalvotix.client.live.active;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.base.BaseDialogDelegate2;
import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.live.data.GiftStoreModel;
import com.dalvotix.client.live.data.GiftTab;
import com.dalvotix.client.live.widget.CircleIndicator;
import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ActiveGiftStoreDialogDelegate extends BaseDialogDelegate2 {
    static final SparseArray cache = new SparseArray();
    private View giftPanel;
    private ViewPager pager;
    private CircleIndicator indicator;
    private RelativeLayout emptyContainer;
    private TextView emptyText;
    private LayoutInflater inflater;
    /**
     * Both pools are created lazily on the first recycle, so the obtain methods treat a null pool
     * as empty.
     */
    private Stack pagePool;
    private Stack gridPool;
    GiftStoreModel storeData;
    GiftItem giftListener;

    boolean ready;
    View rootView;
    View.OnClickListener onItemClickListener;

    // Keeps the grid's cell views for later reuse and empties the grid.
    void recycleGridChildren(GridLayout parent) {
        if (gridPool == null) {
            gridPool = new Stack();
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            gridPool.push(new WeakReference(child));
        }
        // The cells are pushed before removeAllViews, while the grid still lists them; afterwards
        // the grid has no children.
        parent.removeAllViews();
    }

    void recyclePageView(View pageView) {
        if (pagePool == null) {
            pagePool = new Stack();
        }
        pagePool.push(new WeakReference<View>(pageView));
    }

    /**
     * Does nothing when there are no tabs. Otherwise the empty message is shown when the current
     * tab has zero or fewer pages and hidden when it has any.
     */
    final void updateEmptyState() {
        int selectedPage = pager.getCurrentItem();
        if (storeData.tabs.size() > 0) {
            GiftTab selectedTab = (GiftTab) storeData.tabs.get(selectedPage);
            GiftTab tab = (GiftTab) storeData.tabs.get(selectedPage);
            if (tab.getPageCount() <= 0) {
                emptyContainer.setVisibility(View.VISIBLE);
                emptyText.setText(activity.getString(R.string.gift_page_empty));
                pager.setVisibility(View.VISIBLE);
            } else {
                emptyContainer.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Falls back to 0 pages and selection 0 when the panel isn't built or no tabs exist, and still
     * calls the indicator with those values.
     */
    final void updateIndicator() {
        int pageCount = 0;
        int selectedPage = 0;
        if (giftPanel != null) {
            int currentItem = pager.getCurrentItem();
            if (storeData.tabs.size() > 0) {
                pageCount = ((GiftTab) storeData.tabs.get(currentItem)).getPageCount();
                selectedPage = ((GiftTab) storeData.tabs.get(currentItem)).getCurrentPage();
            }
        }
        indicator.selectCircle(pageCount, selectedPage);
    }

    final View obtainPageView() {
        View view = null;
        // Only one reference is popped. If its view was collected, view stays null and a new page
        // is inflated instead of trying the next entry.
        if (pagePool != null && !pagePool.isEmpty()) {
            WeakReference<View> ref = (WeakReference) pagePool.pop();
            view = ref.get();
        }
        if (view == null) {
            view = inflater.inflate(R.layout.gift_store_grid_pager, null);
            GiftPageHolder holder = new GiftPageHolder(this, view);
            view.setTag(holder);
        }
        return view;
    }

    final View obtainGridItemView() {
        View view = null;
        if (gridPool != null && !gridPool.isEmpty()) {
            WeakReference<View> ref = (WeakReference) gridPool.pop();
            view = ref.get();
        }
        if (view == null) {
            // Only freshly inflated cells get a holder tag and the shared click listener; a reused
            // cell keeps what it was given when it was inflated.
            view = inflater.inflate(R.layout.gift_store_item, null);
            GiftItemHolder holder = new GiftItemHolder(this, view);
            view.setTag(holder);
            view.setOnClickListener(onItemClickListener);
        }
        return view;
    }

    @Override
    protected View getContentView() {
        return this.giftPanel;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected ActiveGiftStoreDialogDelegate() {
        super(null, null);
    }
}
