/*
 * Reports whether the current scrollable view is scrolled to its top, and passes fling velocity on
 * to it. It handles AdapterView, ScrollView, RecyclerView, WebView and ViewPager targets. The
 * target is looked up again on every call, and a ViewProvider, when set, wins over the view given
 * to setScrollView, so a provider can switch targets without telling the helper. For a ViewPager,
 * the page nearest the current scroll offset is found, and the list held as its first child is
 * checked or flung instead. The at-top checks are static and depend only on the view passed in.
 */
package com.zaltatro.common.widget;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * 可滚动view的帮助类
 */
public class ScrollableHelper {

    /**
     * When non-null, getScrollView uses this in place of mScrollableView.
     */
    private ViewProvider mProvider;
    private View mScrollableView;
    /**
     * Read once when the helper is created; fling2 compares it with LOLLIPOP to choose between
     * fling and smoothScrollBy.
     */
    private int sdkVersion = android.os.Build.VERSION.SDK_INT;

	public void setViewProvider(ViewProvider provider) {
		mProvider = provider;
	}

	public void setScrollView(View scrollableView){
		mScrollableView = scrollableView;
	}

	private View getScrollView(){
		return mProvider ==null? mScrollableView: mProvider.getScrollableView();
	}
	
	/**
	 * @return true if the first item is visible and at the top of the list, or the list is empty.
	 */
	public boolean isAtTop() {
		// A null target counts as not at top, while an empty list inside a valid target counts as
		// at top.
		View scrollableView = getScrollView();
		if (scrollableView == null) {
			return false;
		} else if (scrollableView instanceof AdapterView<?>) {
			return isAdapterViewAtTop((AdapterView<?>) scrollableView);
		} else if (scrollableView instanceof ScrollView) {
			return isScrollViewAtTop((ScrollView) scrollableView);
		} else if (scrollableView instanceof RecyclerView) {
			return isRecyclerViewAtTop((RecyclerView) scrollableView);
		} else if (scrollableView instanceof WebView) {
			return isWebViewAtTop((WebView)scrollableView);
		} else if (scrollableView instanceof ViewPager) {
			return isViewPagerAtTop((ViewPager)scrollableView);
		}
		else {
			throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
		}
	}
	private static boolean isViewPagerAtTop(ViewPager pager) {
		boolean ret = false;
		if (pager != null) {
			// Each page must be a RelativeLayout whose first child is the list, or the cast fails.
			// The page laid out at the current scroll position is taken as the current page. Any
			// other content gives false.
			if(((RelativeLayout)getCurrentPage(pager)).getChildAt(0) instanceof AdapterView<?>){
				return isAdapterViewAtTop((AdapterView<?>)((RelativeLayout)getCurrentPage(pager)).getChildAt(0));
			}else if(((RelativeLayout)getCurrentPage(pager)).getChildAt(0) instanceof RecyclerView){
				return isRecyclerViewAtTop((RecyclerView)((RelativeLayout)getCurrentPage(pager)).getChildAt(0));
			}

		}
		return ret;
	}

	private static View getCurrentPage(ViewPager pager) {
		View current = null;
		int best = Integer.MAX_VALUE;
		// Pages sit side by side, so the page whose left edge is closest to scrollX plus left
		// padding is the one in view; with scrollX 720, padding 0 and pages at left 0, 720 and
		// 1440, the second page wins with distance 0.
		int target = pager.getScrollX() + pager.getPaddingLeft();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Decor children such as tab strips are not pages, so they are skipped.
			if (lp instanceof ViewPager.LayoutParams && ((ViewPager.LayoutParams) lp).isDecor) {
				continue;
			}
			int distance = Math.abs(child.getLeft() - target);
			if (distance < best) {
				best = distance;
				current = child;
			}
		}
		// Null when the pager has no non-decor children.
		return current;
	}

    private static boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        boolean ret = false;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // With any other layout manager the result stays false.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                int itemPosition = llm.findFirstVisibleItemPosition();
                View firstVisibleItemView = recyclerView.getChildAt(0);
                // If the recyclerView's first visible item is the first one and the recyclerView is scrolled to the top ,
                // so the recyclerView is exactly at top.
                if (firstVisibleItemView == null) {
                    ret = true;
                } else if (itemPosition == 0) {
					// The first item must be adapter position 0, and its top must not lie above
					// its own top margin; with a margin of 8, a getTop of 8 is at top and a getTop
					// of 3 is not.
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)firstVisibleItemView.getLayoutParams();
					int top = params.topMargin;
					if (firstVisibleItemView.getTop() >= top) {
						ret = true;
					}
                }
            }
        }
        return ret;
    }

	private static boolean isAdapterViewAtTop(AdapterView<?> absListView) {
		boolean ret = false;
		if (absListView != null) {
			// Unlike the RecyclerView check, item 0 must start exactly at 0, so a list scrolled by
			// even one pixel is not at top.
			int itemPosition = absListView.getFirstVisiblePosition();
			View firstVisibleItemView = absListView.getChildAt(0);
			// If the scrollableView's first visible item is the first one and the scrollableView is scrolled to the top ,
			// so the scrollableView is exactly at top.
			if (firstVisibleItemView == null ||
					itemPosition == 0 && firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
				ret = true;
			}
		}
		return ret;
	}
    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        // Offsets at or below zero count as top, which also covers overscroll into negative
        // values.
        return scrollView != null && scrollView.getScrollY() <= 0;
    }
	private static boolean isWebViewAtTop(WebView webView) {
		return webView != null && webView.getScrollY() <= 0;
	}

    /**
     * 让当前可滚动view继续惯性滚动；列表在低版本上改用smoothScrollBy(dx, dy)
     */
    @SuppressLint("NewApi")
    public void fling2(int velocityY,int dx,int dy) {
        // Only vertical velocity is used for the non-list targets, and an unknown view type is
        // ignored without error.
        View scrollableView = getScrollView();
        if (scrollableView instanceof AbsListView || scrollableView instanceof ViewPager) {
			AbsListView absListView = null;
            if(scrollableView instanceof ViewPager){
				// A RecyclerView page is flung directly here and absListView stays null, so the
				// branch below is skipped.
				View view = ((RelativeLayout)getCurrentPage((ViewPager) scrollableView)).getChildAt(0);
				if(view instanceof AbsListView ){
					absListView = (AbsListView) view;
				}else if(view instanceof RecyclerView){
					RecyclerView rv = (RecyclerView)view;
					rv.fling(0, velocityY);
				}
			}else{
				absListView = (AbsListView) scrollableView;
			}

			if(absListView != null){
				// AbsListView.fling exists only from LOLLIPOP on, so older versions move the list
				// by the given dx and dy instead of by velocity.
				if (sdkVersion  >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					absListView.fling(velocityY);
				} else {
					absListView.smoothScrollBy(dx,dy);
				}
			}
        } else if (scrollableView instanceof ScrollView) {
            ((ScrollView) scrollableView).fling(velocityY);
        } else if (scrollableView instanceof RecyclerView) {
            ((RecyclerView) scrollableView).fling(0, velocityY);
        } else if(scrollableView instanceof WebView) {
            ((WebView) scrollableView).flingScroll(0, velocityY);
        }
    }

    /**
     * Lets the target be supplied lazily; it is queried on every isAtTop and fling2 call.
     */
    public interface ViewProvider {
        public View getScrollableView();
    }
}
