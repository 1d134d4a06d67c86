/*
 * Decides whether a scrollable view is at its top and forwards a fling to it, covering adapter
 * views, ScrollView, RecyclerView, WebView and a ViewPager whose current page holds a list. The
 * target is resolved on every call: the provider when set, otherwise the view passed to
 * setScrollableView. For a ViewPager it picks the page nearest the current scroll offset and looks
 * at that page's first child, casting the page to RelativeLayout. isAtTop throws for unsupported
 * types, while fling2 ignores them.
 */
package com.zaltatro.common.widget;

import android.os.Build;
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

public class ScrollableViewHelper {
  private ScrollableViewProvider provider;
  private View scrollableView;
  /**
   * Captured once to choose between AbsListView.fling and smoothScrollBy in fling2.
   */
  private int sdkVersion = android.os.Build.VERSION.SDK_INT;

  public interface ScrollableViewProvider {
    View getScrollableView();
  }

  public void setProvider(ScrollableViewProvider provider) {
    this.provider = provider;
  }

  public void setScrollableView(View v) {
    scrollableView = v;
  }

  private View resolveView() {
    // A provider takes precedence even when a view was also set directly.
    return (provider == null) ? scrollableView : provider.getScrollableView();
  }

  public boolean isAtTop() {
    View scrollableView = resolveView();
    boolean result = false;
    // With no view, the answer is "not at top".
    if (scrollableView == null) {
      return result;
    }
    // The order of checks decides the handler when a view matches more than one type.
    if (scrollableView instanceof AdapterView) {
      result = isAdapterViewAtTop((AdapterView) scrollableView);
    } else if (scrollableView instanceof ScrollView) {
      result = isScrollViewAtTop((ScrollView) scrollableView);
    } else if (scrollableView instanceof RecyclerView) {
      result = isRecyclerAtTop((RecyclerView) scrollableView);
    } else if (scrollableView instanceof WebView) {
      result = isWebViewAtTop((WebView) scrollableView);
    } else if (scrollableView instanceof ViewPager) {
      result = isViewPagerAtTop((ViewPager) scrollableView);
    } else {
      throw new IllegalStateException(
          "scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
    }
    return result;
  }

  /**
   * The page currently shown must be a RelativeLayout, or the cast throws. If its first
   * child is neither list type, the result is false.
   */
  private static boolean isViewPagerAtTop(ViewPager viewPager) {
    if (viewPager != null) {
      if (((RelativeLayout) currentPage(viewPager)).getChildAt(
          0) instanceof AdapterView) {
        return isAdapterViewAtTop(
            (AdapterView) ((RelativeLayout) currentPage(viewPager))
                .getChildAt(0));
      } else if (((RelativeLayout) currentPage(viewPager)).getChildAt(
          0) instanceof RecyclerView) {
        return isRecyclerAtTop(
            (RecyclerView) ((RelativeLayout) currentPage(viewPager))
                .getChildAt(0));
      }
    }
    return false;
  }

  private static View currentPage(ViewPager vp) {
    View best = null;
    // Left edge a page would have if it were exactly in view, in the pager's scrolled coordinates.
    int target = vp.getScrollX() + vp.getPaddingLeft();
    // Picks the non-decor child whose left edge is nearest the target. With scrollX 720, padding 0
    // and pages at lefts 0, 720 and 1440, the second page wins. A tie keeps the earlier child
    // because the comparison is strict, and with no non-decor children the result is null.
    for (int i = 0; i < vp.getChildCount(); i++) {
      View child = vp.getChildAt(i);
      if (((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) continue;
      if (best == null
          || Math.abs(child.getLeft() - target) < Math.abs(best.getLeft() - target)) {
        best = child;
      }
    }
    return best;
  }

  private static boolean isRecyclerAtTop(RecyclerView recyclerView) {
    if (recyclerView != null) {
      final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
      // Only linear layouts (including subclasses) are checked; any other layout manager reports
      // not at top.
      if ((manager instanceof LinearLayoutManager)) {
        final int firstVisiblePos =
            ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        final View firstVisibleView = recyclerView.getChildAt(0);
        // An empty list counts as being at the top.
        if (firstVisibleView == null) return true;
        if (firstVisiblePos == 0) {
          int top = firstVisibleView.getTop();
          int topMargin =
              ((ViewGroup.MarginLayoutParams) firstVisibleView.getLayoutParams()).topMargin;
          // The first item must sit at or below its own top margin: with topMargin 8, a top of 8
          // gives true, and scrolling 1px gives 7 and false.
          if (top >= topMargin) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private static boolean isAdapterViewAtTop(AdapterView view) {
    if (view != null) {
      final int firstVisiblePos = view.getFirstVisiblePosition();
      final View firstVisibleView = view.getChildAt(0);
      // No children counts as at top; otherwise item 0 must be first and its top exactly 0, so any
      // offset from list padding counts as scrolled.
      if (firstVisibleView == null || (firstVisiblePos == 0
          && firstVisibleView != null
          && firstVisibleView.getTop() == 0)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isScrollViewAtTop(ScrollView scrollView) {
    // The <= 0 test also accepts a negative overscroll offset.
    return scrollView != null && scrollView.getScrollY() <= 0;
  }

  private static boolean isWebViewAtTop(WebView view) {
    return view != null && view.getScrollY() <= 0;
  }

  /**
   * vscrollFly is the vertical fling velocity. dx and dy are used only as a smoothScrollBy
   * distance for an AbsListView before Lollipop, where AbsListView.fling is not available. Views
   * of other types are left untouched.
   */
  public void fling2(final int vscrollFly, int dx, int dy) {
    View scrollableView = resolveView();
    if ((scrollableView instanceof AbsListView)
        || scrollableView instanceof android.support.v4.view.ViewPager) {
      AbsListView absListView = null;
      if ((scrollableView instanceof AbsListView)) {
        absListView = (AbsListView) scrollableView;
      } else if (scrollableView instanceof android.support.v4.view.ViewPager) {
        // 取当前页中的列表来执行滑动
        android.support.v4.view.ViewPager vp =
            (android.support.v4.view.ViewPager) scrollableView;
        // The current page is cast to RelativeLayout and its first child is taken as the list to
        // fling.
        View view = ((RelativeLayout) currentPage(vp)).getChildAt(0);
        if (view instanceof AbsListView) {
          absListView = (AbsListView) view;
        } else if (view instanceof RecyclerView) {
          RecyclerView recyclerView = (RecyclerView) view;
          // A RecyclerView page is flung here directly, since absListView stays null for it.
          recyclerView.fling(0, vscrollFly);
        }
      }
      if (absListView != null) {
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
          absListView.fling(vscrollFly);
        } else {
          absListView.smoothScrollBy(dx, dy);
        }
      }
    } else if (scrollableView instanceof ScrollView) {
      ((ScrollView) scrollableView).fling(vscrollFly);
    } else if (scrollableView instanceof RecyclerView) {
      RecyclerView recyclerView = (RecyclerView) scrollableView;
      recyclerView.fling(0, vscrollFly);
    } else if (scrollableView instanceof WebView) {
      ((WebView) scrollableView).flingScroll(0, vscrollFly);
    }
  }
}
