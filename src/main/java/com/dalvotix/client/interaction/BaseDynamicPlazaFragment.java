/*
 * An abstract base for list fragments that show a RecyclerView inside recyclerLayout. initAdapter
 * adds a fixed bottom gap after each item. getScrollableView and scrollToTop act on the same
 * recycler and return early while it is missing. completeRefresh signals an external listener, and
 * setAdapterListener only stores a listener for subclasses to use. onListReady and onListIdle are
 * empty hooks.
 */
package com.dalvotix.client.interaction;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.dalvotix.client.farm.starcircle.adapter.StarCircleAdapter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.BottomSpaceDecoration;

/**
 * @desc 动态（广场）基类
 */
public abstract  class BaseDynamicPlazaFragment<L2 extends ListLogic,D,A extends RecyclerView.Adapter>
        extends TDataListFragment<L2,D,A>
        implements ScrollableViewHelper.ScrollableViewProvider,PullToRefreshBase.RefreshCallback {


    /**
     * 刷新完成的监听
     */
    protected PullToRefreshBase.OnRefreshCompleteListener refreshCompleteListener;

    public void setRefreshCompleteListener(PullToRefreshBase.OnRefreshCompleteListener refreshCompleteListener) {
        this.refreshCompleteListener = refreshCompleteListener;
    }


    /**
     * Nothing in this class reads it. Subclasses get it through setAdapterListener.
     */
    protected StarCircleAdapter.OnRefreshListener adapterListener;

    public void setAdapterListener(StarCircleAdapter.OnRefreshListener adapterListener) {
        this.adapterListener = adapterListener;
    }


    /**
     * Does nothing when no listener has been set.
     */
    protected void completeRefresh() {
        if (refreshCompleteListener != null) {
            refreshCompleteListener.onPullToRefreshComplete();
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.setRefreshView(null);
        // Converts 18dp to pixels for the current screen density. For example, at a density of 3
        // the gap is 54px.
        recyclerLayout.getRecyclerView().addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(getActivity(),18)));
    }

    @Override
    public View getScrollableView() {
        // Returns null until recyclerLayout exists.
        return recyclerLayout == null?null:recyclerLayout.getRecyclerView();
    }

    public void scrollToTop() {
        if (recyclerLayout == null || recyclerLayout.getRecyclerView()==null) {
            return;
        }
        // The recycler must use a LinearLayoutManager or a subclass of it. Any other manager makes
        // the cast throw.
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerLayout.getRecyclerView().getLayoutManager();
        // Jumps at once, without animation, so the first item sits flush with the top.
        layoutManager.scrollToPositionWithOffset(0,0);

        // 取消正在进行的触摸，避免滚动后残留的手势
        MotionEvent mv = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
        recyclerLayout.getRecyclerView().dispatchTouchEvent(mv);

    }

    /**
     * An empty hook for subclasses.
     */
    protected void onListReady() {
    }

    /**
     * An empty public hook for subclasses.
     */
    public void onListIdle() {
    }

}
