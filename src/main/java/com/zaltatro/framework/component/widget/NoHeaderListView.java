/*
 * A ListView with no refresh header, only a load-more footer row that is added once before the
 * first adapter. A tap on the footer, an idle scroll with the last row showing (while auto load is
 * on), and manualLoadMore all check that loading is enabled and the footer is not empty, then go
 * through startLoadMore. startLoadMore sets mPullLoading, shows the loading state and calls
 * onLoadMore. The caller must call stopLoadMore when the data arrive, or no further load starts.
 */
package com.zaltatro.framework.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 没有下拉刷新头、只有底部“加载更多”的列表。滚到末尾（自动加载打开时）或点击底部时回调
 * IXListViewListener.onLoadMore；加载完成后调用 stopLoadMore。
 */
public class NoHeaderListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener extends XListViewListener {
    }

    protected XListViewFooter mFooterView;
    private IXListViewListener mListViewListener;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mFooterAutoLoad = true;
    private boolean mFooterEmpty;
    private boolean mIsFooterReady;

    public NoHeaderListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public NoHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public NoHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // The listener is registered through super and setOnScrollListener is not overridden here,
        // so a later setOnScrollListener call replaces this class and auto load stops.
        super.setOnScrollListener(this);
        mFooterView = new XListViewFooter(context);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullLoad && !mFooterEmpty) {
                    startLoadMore();
                }
            }
        });
        // The footer starts collapsed to zero height until setPullLoadEnable(true) or one of the
        // show calls.
        mFooterView.hide();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added before super.setAdapter so the list includes it when it wraps the
        // adapter; initFooter's flag keeps a replaced adapter from adding it twice.
        initFooter();
        super.setAdapter(adapter);
    }

    /** 把底部视图加到列表末尾（只加一次） */
    public void initFooter() {
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            // false makes the footer row not selectable as a list item.
            addFooterView(mFooterView, null, false);
        }
    }

    public XListViewFooter getXListViewFooter() {
        return mFooterView;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /** 是否允许加载更多；关闭时隐藏底部 */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterView.hide();
        } else {
            // Enabling clears mPullLoading, so a load still running is forgotten and a new one can
            // start before stopLoadMore.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /** 是否滚到末尾时自动加载 */
    public void setFooterAutoLoad(boolean autoLoad) {
        mFooterAutoLoad = autoLoad;
    }

    /** 没有更多数据：底部显示“没有更多”提示，不再加载 */
    public void setFooterEmpty(boolean empty) {
        mFooterEmpty = empty;
        mFooterView.setEmpty(empty);
    }

    /** 显示底部的“加载更多”状态 */
    public void showLoadMore() {
        mFooterView.show();
        mFooterView.setState(XListViewFooter.STATE_NORMAL);
    }

    /** 显示加载中 */
    public void showLoading() {
        mFooterView.show();
        mFooterView.setState(XListViewFooter.STATE_LOADING);
    }

    /** 底部回到初始状态 */
    public void resetFooter() {
        // The footer's own empty flag is also cleared, because the footer's setState resets it.
        mPullLoading = false;
        mFooterEmpty = false;
        mFooterView.setState(XListViewFooter.STATE_NORMAL);
    }

    /** 开始加载更多：底部显示加载中并回调 onLoadMore（正在加载时不重复） */
    public void startLoadMore() {
        // This guard stops a second onLoadMore while a load is running, for example when an idle
        // scroll and a footer tap both arrive.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.show();
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    /** 由使用方主动触发一次加载更多 */
    public void manualLoadMore() {
        if (mEnablePullLoad && !mFooterEmpty) {
            startLoadMore();
        }
    }

    public void stopLoadMore() {
        // Only acts while loading, so a call with no load running changes nothing.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() includes the footer row: with 20 rows the count is 21, and the test passes
        // once position 20, the footer, is visible. A count of 0 never loads.
        if (scrollState == SCROLL_STATE_IDLE && mFooterAutoLoad && mEnablePullLoad && !mFooterEmpty
                && getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    /**
     * Left empty; auto load is decided only when the scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
