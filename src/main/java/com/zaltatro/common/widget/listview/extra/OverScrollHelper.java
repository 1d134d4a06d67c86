/*
 * Turns raw over-scroll deltas reported by a scrolling view into header or footer offsets and
 * state changes on a pull-to-refresh view. The short overload passes a threshold of 0 and a scale
 * of 1.
 */
package com.zaltatro.common.widget.listview.extra;

import android.view.View;

import com.zaltatro.common.widget.listview.extra.PullToRefreshBase.Mode;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase.State;

public final class OverScrollHelper {
	
	public static void overScroll(final PullToRefreshBase<?> refreshView, int newScrollValue,
			int scrollValue, int newScrollValueAlt, int scrollValueAlt, int itemDimension, boolean isTouchEvent) {
		overScroll(refreshView, newScrollValue, scrollValue, newScrollValueAlt, scrollValueAlt, itemDimension, 0, 1, isTouchEvent);
	}
	
	public static void overScroll(final PullToRefreshBase<?> refreshView, int newScrollValue,
			int scrollValue, int newScrollValueAlt, int scrollValueAlt, int itemDimension, int threshNum, float overScrollScale, boolean isTouchEvent) {
		int currentScrollValue;
		// Horizontal views use the primary values and the current scrollX. For any other
		// direction, the Alt values replace the primary ones and scrollY is read.
		switch (refreshView.getPullToRefreshScrollDirection()) {
			case HORIZONTAL:
				currentScrollValue = refreshView.getScrollX();
				break;
			default:
				// 竖直方向使用另一组滚动值
				currentScrollValue = refreshView.getScrollY();
				scrollValue = scrollValueAlt;
				newScrollValue = newScrollValueAlt;
				break;
        }

		// Nothing happens while over-scroll is disabled or while a refresh is running.
		if (refreshView.isPullToRefreshOverScrollEnabled() && !refreshView.isRefreshing()) {
			Mode mode = refreshView.getMode();
			// Only non-touch over-scroll with a nonzero delta moves the header or footer. A touch
			// event instead ends an OVERSCROLLING state.
			if (mode.permitsPullToRefresh() && !isTouchEvent && newScrollValue != 0) {
				// Example: a delta of -30 at scroll value 10 gives -20. With threshNum 0 that is
				// past the start edge, so the header is scrolled to (current + -20) * scale.
				final int newScaleScrollValue = newScrollValue + scrollValue;
				if (newScaleScrollValue < 0 - threshNum) { // 负数边缘向下拉
					if (mode.showHeaderLoadingLayout()) {
						if(currentScrollValue == 0) {
							refreshView.setState(State.OVERSCROLLING);
						}
						refreshView.setHeaderScroll((int)((currentScrollValue + newScaleScrollValue) * overScrollScale));
					}
				} else if (newScaleScrollValue > itemDimension + threshNum) { // 超过边界的上拉
					if (mode.showFooterLoadingLayout()) {
						if(currentScrollValue == 0) {
							refreshView.setState(State.OVERSCROLLING);
						}
						// Past the end edge, the offset is the overshoot beyond itemDimension. For
						// example, 520 with itemDimension 500, current 0 and scale 1 gives 20.
						refreshView.setHeaderScroll((int)((currentScrollValue + newScaleScrollValue - itemDimension) * overScrollScale));
					}
				} else if ((Math.abs(newScaleScrollValue) > threshNum) && (Math.abs(newScaleScrollValue - itemDimension) > threshNum)) { // 临界阀值事件点
				} else {
					// Values within threshNum of either edge count as back at rest and reset the
					// state. Values between the edges by more than the threshold leave the state
					// unchanged.
					refreshView.setState(State.RESET);
				}
			} else if (isTouchEvent
					&& State.OVERSCROLLING == refreshView.getState()) {
				refreshView.setState(State.RESET);
			}
		}
	}
	
	/**
	 * Whether OverScroll is enabled
	 */
	static boolean isOverScrollEnabled(View v) {
		// Any mode other than OVER_SCROLL_NEVER counts as enabled, including
		// OVER_SCROLL_IF_CONTENT_SCROLLS.
		return v.getOverScrollMode() != View.OVER_SCROLL_NEVER;
	}
}
