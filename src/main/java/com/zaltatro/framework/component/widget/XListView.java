package com.zaltatro.framework.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.zaltatro.framework.R;

/**
 * A list with pull-down refresh and pull-up (or automatic) load more. Pulling the list down at its
 * top opens the {@link XListViewHeader}; released past its full height it refreshes and tells the
 * listener {@code onRefresh()} until {@link #stopRefresh()}. Pulling up at the end (or, with
 * auto load, reaching the end) loads more through the {@link XListViewFooter} and tells
 * {@code onLoadMore()} until {@link #stopLoadMore()}.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

  /** The listener of a list's refresh and load more. */
  public interface IXListViewListener extends com.zaltatro.framework.component.widget.XListViewListener {
  }

  /** Same as {@link IXListViewListener}. */
  public interface XListViewListener extends com.zaltatro.framework.component.widget.XListViewListener {
  }

  /** Same as {@link IXListViewListener}. */
  public interface RefreshListener extends com.zaltatro.framework.component.widget.XListViewListener {
  }

  private static final int SCROLL_BACK_HEADER = 0;
  private static final int SCROLL_BACK_FOOTER = 1;
  private static final int SCROLL_DURATION = 400;
  /** Pull-up distance, in px, past which a release loads more. */
  private static final int PULL_LOAD_MORE_DELTA = 50;
  private static final float OFFSET_RADIO = 1.8f;

  protected XListViewHeader mHeaderView;
  protected XListViewFooter mFooterView;

  private final Scroller mScroller;
  private OnScrollListener mScrollListener;
  protected com.zaltatro.framework.component.widget.XListViewListener mListener;
  /** The distance, in px, a touch moves before it counts as a drag. */
  protected int touchSlop;
  /** A locked header stays as it is when the list is pulled down. */
  protected boolean mLockedHead;
  private View mHeaderViewContent;
  private TextView mHeaderTimeView;
  private int mHeaderViewHeight;
  private int mScrollBack;
  private int mTotalItemCount;
  private float mLastY = -1;

  private boolean mEnablePullRefresh = true;
  private boolean mPullRefreshing;
  private boolean mEnablePullLoad;
  private boolean mPullLoading;
  private boolean mFooterAutoLoad;
  private boolean mFooterEmpty;
  private boolean mFooterAdded;

  public XListView(Context context) {
    this(context, null);
  }

  public XListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mScroller = new Scroller(context, new DecelerateInterpolator());
    init(context);
  }

  public XListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mScroller = new Scroller(context, new DecelerateInterpolator());
    init(context);
  }

  private void init(Context context) {
    super.setOnScrollListener(this);
    touchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
    mHeaderView = new XListViewHeader(context);
    mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
    mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
    addHeaderView(mHeaderView);
    mFooterView = new XListViewFooter(context);
    mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    mHeaderViewContent.getViewTreeObserver().addOnGlobalLayoutListener(
        new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            if (mHeaderViewContent.getHeight() > 0) {
              mHeaderViewHeight = mHeaderViewContent.getHeight();
            }
          }
        });
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // The footer goes in once, as the last footer, before the adapter is set.
    if (!mFooterAdded) {
      mFooterAdded = true;
      addFooterView(mFooterView);
      mFooterView.hide();
    }
    super.setAdapter(adapter);
  }

  @Override
  public void setOnScrollListener(OnScrollListener listener) {
    mScrollListener = listener;
  }

  public void setXListViewListener(com.zaltatro.framework.component.widget.XListViewListener listener) {
    mListener = listener;
  }

  public XListViewHeader getXListViewHeader() {
    return mHeaderView;
  }

  public XListViewFooter getXListViewFooter() {
    return mFooterView;
  }

  public void setPullRefreshEnable(boolean enable) {
    mEnablePullRefresh = enable;
    mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
  }

  public void setPullLoadEnable(boolean enable) {
    mEnablePullLoad = enable;
    if (!enable) {
      // a list that loads no more ends the load it showed; enabling again leaves a running load on
      mPullLoading = false;
      mFooterView.hide();
      mFooterView.setOnClickListener(null);
    } else {
      mFooterView.show();
      mFooterView.setState(XListViewFooter.STATE_NORMAL);
      mFooterView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          startLoadMore();
        }
      });
    }
  }

  /** Loads more as soon as the end of the list shows, without a pull. */
  public void setFooterAutoLoad(boolean autoLoad) {
    mFooterAutoLoad = autoLoad;
  }

  /** An empty footer shows no load-more hint and never loads. */
  public void setFooterEmpty(boolean empty) {
    mFooterEmpty = empty;
    mFooterView.setEmpty(empty);
  }

  public void setRefreshTime(String time) {
    if (mHeaderTimeView != null) {
      mHeaderTimeView.setText(time);
    }
  }

  public boolean isPullRefreshing() {
    return mPullRefreshing;
  }

  public boolean isPullLoading() {
    return mPullLoading;
  }

  /** Shows the header refreshing and tells the listener, as a release past the header would. */
  public void startRefresh() {
    if (mPullRefreshing) {
      return;
    }
    mPullRefreshing = true;
    mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
    mHeaderView.setVisiableHeight(mHeaderViewHeight);
    setSelection(0);
    if (mListener != null) {
      mListener.onRefresh();
    }
  }

  /** Ends a refresh: the header closes. */
  public void stopRefresh() {
    if (mPullRefreshing) {
      mPullRefreshing = false;
      resetHeaderHeight();
    }
  }

  /** Ends a refresh and scrolls the header away at once. */
  public void stopRefreshScroll() {
    mPullRefreshing = false;
    mHeaderView.setState(XListViewHeader.STATE_NORMAL);
    mHeaderView.setVisiableHeight(0);
  }

  /** Shows the footer loading and tells the listener. */
  public void startLoadMore() {
    if (mPullLoading || mFooterEmpty) {
      return;
    }
    mPullLoading = true;
    mFooterView.setState(XListViewFooter.STATE_LOADING);
    if (mListener != null) {
      mListener.onLoadMore();
    }
  }

  /** Ends a load: the footer shows its hint again. */
  public void stopLoadMore() {
    if (mPullLoading) {
      mPullLoading = false;
      mFooterView.setState(XListViewFooter.STATE_NORMAL);
    }
  }

  /** Scrolls the header back: closed, or fully open while refreshing. */
  public void resetHeader() {
    resetHeaderHeight();
  }

  /** Scrolls a pulled-up footer back and shows its normal hint. */
  public void resetFooter() {
    resetFooterHeight();
    mFooterView.setState(XListViewFooter.STATE_NORMAL);
  }

  /** Shows the footer while load more is enabled, hides it otherwise. */
  public void updateFooter() {
    if (mEnablePullLoad) {
      mFooterView.show();
    } else {
      mFooterView.hide();
    }
  }

  /** Shows the footer with its "no more" hint. */
  public void showNoMoreFooter() {
    mFooterView.show();
    mFooterView.setEmpty(true);
  }

  /** Shows the footer with its load-more hint. */
  public void showLoadMore() {
    mFooterView.show();
    mFooterView.setState(XListViewFooter.STATE_NORMAL);
  }

  /** Hides the footer. */
  public void hideLoadMore() {
    mFooterView.hide();
  }

  /** Loads more now, as a tap on the footer does, while load more is enabled. */
  public void manualLoadMore() {
    if (mEnablePullLoad) {
      startLoadMore();
    }
  }

  private void updateHeaderHeight(float delta) {
    mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
    if (mEnablePullRefresh && !mPullRefreshing) {
      if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
        mHeaderView.setState(XListViewHeader.STATE_READY);
        if (mListener != null) {
          mListener.onRefreshReady();
        }
      } else {
        mHeaderView.setState(XListViewHeader.STATE_NORMAL);
      }
    }
    setSelection(0);
  }

  private void resetHeaderHeight() {
    int height = mHeaderView.getVisiableHeight();
    if (height == 0) {
      return;
    }
    if (mPullRefreshing && height <= mHeaderViewHeight) {
      return;
    }
    int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
    mScrollBack = SCROLL_BACK_HEADER;
    mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
    invalidate();
  }

  private void updateFooterHeight(float delta) {
    int height = mFooterView.getBottomMargin() + (int) delta;
    if (mEnablePullLoad && !mPullLoading && !mFooterEmpty) {
      mFooterView.setState(height > PULL_LOAD_MORE_DELTA
          ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
    }
    mFooterView.setBottomMargin(height);
  }

  private void resetFooterHeight() {
    int bottomMargin = mFooterView.getBottomMargin();
    if (bottomMargin > 0) {
      mScrollBack = SCROLL_BACK_FOOTER;
      mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
      invalidate();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (mLastY == -1) {
      mLastY = ev.getRawY();
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mLastY = ev.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        float deltaY = ev.getRawY() - mLastY;
        mLastY = ev.getRawY();
        if (mEnablePullRefresh && !mLockedHead && getFirstVisiblePosition() == 0
            && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
          updateHeaderHeight(deltaY / OFFSET_RADIO);
        } else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
            && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
          updateFooterHeight(-deltaY / OFFSET_RADIO);
        }
        break;
      default:
        mLastY = -1;
        if (getFirstVisiblePosition() == 0) {
          if (mEnablePullRefresh && !mPullRefreshing
              && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
            mPullRefreshing = true;
            mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
            if (mListener != null) {
              mListener.onRefresh();
            }
          } else if (!mPullRefreshing && mHeaderView.getVisiableHeight() > 0 && mListener != null) {
            mListener.onRefreshCanceled();
          }
          resetHeaderHeight();
        } else if (getLastVisiblePosition() == mTotalItemCount - 1) {
          if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
            startLoadMore();
          }
          resetFooterHeight();
        }
        break;
    }
    return super.onTouchEvent(ev);
  }

  @Override
  public void computeScroll() {
    if (mScroller.computeScrollOffset()) {
      if (mScrollBack == SCROLL_BACK_HEADER) {
        mHeaderView.setVisiableHeight(mScroller.getCurrY());
        if (!mPullRefreshing && mScroller.getCurrY() == 0) {
          mHeaderView.setState(XListViewHeader.STATE_NORMAL);
        }
      } else {
        mFooterView.setBottomMargin(mScroller.getCurrY());
      }
      postInvalidate();
    }
    super.computeScroll();
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (mScrollListener != null) {
      mScrollListener.onScrollStateChanged(view, scrollState);
    }
    if (scrollState == SCROLL_STATE_IDLE && mFooterAutoLoad && mEnablePullLoad
        && getLastVisiblePosition() == mTotalItemCount - 1) {
      startLoadMore();
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    mTotalItemCount = totalItemCount;
    if (mScrollListener != null) {
      mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }
}
