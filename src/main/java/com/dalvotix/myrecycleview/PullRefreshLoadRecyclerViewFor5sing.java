package com.dalvotix.myrecycleview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.linfaxin.recyclerview.overscroll.OverScrollController;

/**
 * A RecyclerView with a pull-down refresh header (RefreshView) above it and a load-more footer
 * (LoadMoreView) below it.
 *
 * Pulling the list down past its top, when setCanOverTop(true) and a header is set, stretches
 * the header; letting go past the header's trigger height sets it LOADING and calls
 * onRefresh. Scrolling to the end (or pulling up past it with setCanOverBottom(true), or tapping
 * the footer with setClickEnabled(true)) sets the footer LOADING and calls onLoadMore when the
 * footer is NORMAL; a caller that sets the footer LOADING itself (a list's first load) gets
 * onLoadMore too. The caller ends a refresh by setting the header back to NORMAL, and a load by
 * setting the footer NORMAL, NO_MORE or LOAD_FAIL.
 */
public class PullRefreshLoadRecyclerViewFor5sing extends LinearLayout {

    /**
     * What the container calls when the list is pulled to refresh or reaches its end. Listeners
     * implement onRefresh/onLoadMore, or the same under the names onPullRefresh/onPullLoadMore.
     */
    public interface RefreshLoadListener {
        default void onRefresh(PullRefreshLoadRecyclerViewFor5sing view, RefreshView refreshView) {
            onPullRefresh(view, refreshView);
        }

        default void onLoadMore(PullRefreshLoadRecyclerViewFor5sing view, LoadMoreView loadMoreView) {
            onPullLoadMore(view, loadMoreView);
        }

        default void onPullRefresh(PullRefreshLoadRecyclerViewFor5sing view, RefreshView refreshView) {
        }

        default void onPullLoadMore(PullRefreshLoadRecyclerViewFor5sing view, LoadMoreView loadMoreView) {
        }
    }

    /** The same listener under the names some callers use. */
    public interface LoadRefreshListener extends RefreshLoadListener {
    }

    public interface OnLoadRefreshListener extends RefreshLoadListener {
    }

    private final RecyclerView recyclerView;
    private final LinearLayout headerHolder;
    private final LinearLayout footerHolder;
    private RefreshView refreshView;
    private LoadMoreView loadMoreView;
    private RefreshLoadListener listener;
    private OverScrollController.OverScrollChangeListener overScrollChangeListener;

    private boolean canOverTop = true;
    private boolean canOverBottom;
    private boolean scrollEnabled = true;
    private boolean clickEnabled;
    private String refreshTime;

    private final int touchSlop;
    private final int triggerHeight;
    private float downY;
    private int dragMode; // 0 none, 1 pulling the header, 2 pulling past the end
    private int headerHeight;
    private boolean refreshing;
    private ValueAnimator headerAnimator;

    public PullRefreshLoadRecyclerViewFor5sing(Context context) {
        this(context, null);
    }

    public PullRefreshLoadRecyclerViewFor5sing(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);

        headerHolder = new LinearLayout(context);
        headerHolder.setOrientation(VERTICAL);
        addView(headerHolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        footerHolder = new LinearLayout(context);
        footerHolder.setOrientation(VERTICAL);
        addView(footerHolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setRefreshView(new RefreshView(context));
        setLoadMoreView(new LoadMoreView(context));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    tryLoadMore();
                }
            }
        });

        // The header closes when its caller sets it back from LOADING.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (refreshing && (refreshView == null || refreshView.getState() != RefreshView.RefreshState.LOADING)) {
                    refreshing = false;
                    animateHeaderTo(0);
                }
                return true;
            }
        });
    }

    // ---------------------------------------------------------------- parts

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RefreshView getRefreshView() {
        return refreshView;
    }

    public LoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    /**
     * The pull-down header; null removes pull to refresh.
     */
    public void setRefreshView(RefreshView view) {
        headerHolder.removeAllViews();
        refreshView = view;
        refreshing = false;
        setHeaderHeight(0);
        if (view != null) {
            detach(view);
            headerHolder.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The load-more footer; null removes loading more.
     */
    public void setLoadMoreView(LoadMoreView view) {
        footerHolder.removeAllViews();
        loadMoreView = view;
        if (view != null) {
            detach(view);
            footerHolder.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final LoadMoreView footer = view;
            view.setOnLoading(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !refreshing && loadMoreView == footer) {
                        listener.onLoadMore(PullRefreshLoadRecyclerViewFor5sing.this, footer);
                    }
                }
            });
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickEnabled && loadMoreView != null
                            && loadMoreView.getState() == LoadMoreView.LoadMoreState.LOAD_FAIL) {
                        loadMoreView.setState(LoadMoreView.LoadMoreState.NORMAL);
                    }
                    if (clickEnabled) {
                        tryLoadMore();
                    }
                }
            });
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void setLoadRefreshListener(RefreshLoadListener listener) {
        this.listener = listener;
    }

    public void setOverScrollChangeListener(OverScrollController.OverScrollChangeListener listener) {
        this.overScrollChangeListener = listener;
    }

    // ---------------------------------------------------------------- options

    /** Whether the list can be pulled down past its top (pull to refresh). */
    public void setCanOverTop(boolean canOverTop) {
        this.canOverTop = canOverTop;
    }

    /** Whether pulling up past the end asks for more, also when the list does not scroll. */
    public void setCanOverBottom(boolean canOverBottom) {
        this.canOverBottom = canOverBottom;
    }

    /** false keeps the list from scrolling and pulling; taps still go through. */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /** Whether a tap on the footer asks for more (and retries after a failure). */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /** Hide the footer once all data has been loaded. */
    public void setNoMoreHideWhenNoMoreData(boolean hide) {
        if (loadMoreView != null) {
            loadMoreView.setNoMoreHideWhenNoMoreData(hide);
        }
    }

    /** The time of the last refresh, as the caller formats it. */
    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    /** Room below the last item (over a bottom bar, for example); items scroll through it. */
    public void setClipBottomPadding(int bottom) {
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), bottom);
    }

    /** A vertical (true) or horizontal list. */
    public void setToVertical(boolean vertical) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int orientation = vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).setOrientation(orientation);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));
        }
    }

    // ---------------------------------------------------------------- state

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadMoreView != null && loadMoreView.getState() == LoadMoreView.LoadMoreState.LOADING;
    }

    /**
     * Whether pulling may refresh this list. A refresh under way does not count against it: the
     * lists ask this from inside onRefresh, after the refresh has started.
     */
    public boolean canRefresh() {
        return canOverTop && scrollEnabled && refreshView != null && listener != null;
    }

    private void startRefresh() {
        refreshing = true;
        refreshView.setState(RefreshView.RefreshState.LOADING);
        animateHeaderTo(triggerHeight);
        listener.onRefresh(this, refreshView);
    }

    private void tryLoadMore() {
        if (listener == null || loadMoreView == null || refreshing) {
            return;
        }
        if (loadMoreView.getState() == LoadMoreView.LoadMoreState.NORMAL) {
            loadMoreView.setState(LoadMoreView.LoadMoreState.LOADING);   // the footer asks for the page
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!scrollEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canRefresh() && !refreshing && !recyclerView.canScrollVertically(-1)) {
                    dragMode = 1;
                    downY = ev.getY();
                    return true;
                }
                if (dy < -touchSlop && canOverBottom && listener != null && !recyclerView.canScrollVertically(1)) {
                    dragMode = 2;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragMode == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 1) {
                    setHeaderHeight((int) Math.max(0, (ev.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode == 1) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerHeight >= triggerHeight && canRefresh()) {
                        startRefresh();
                    } else {
                        animateHeaderTo(0);
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    tryLoadMore();
                }
                dragMode = 0;
                return true;
            default:
                return true;
        }
    }

    private void setHeaderHeight(int height) {
        headerHeight = height;
        ViewGroup.LayoutParams lp = headerHolder.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            headerHolder.setLayoutParams(lp);
        }
        if (overScrollChangeListener != null) {
            overScrollChangeListener.onOverScrollChanged(height);
        }
    }

    private void animateHeaderTo(int target) {
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        headerAnimator = ValueAnimator.ofInt(headerHeight, target);
        headerAnimator.setDuration(200);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }
}
