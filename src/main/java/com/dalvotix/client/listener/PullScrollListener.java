package com.dalvotix.client.listener;

import com.zaltatro.framework.component.widget.XListViewListener;

/**
 * A pull-refresh list's listener that is also told when a pull starts and how far the list's
 * header has been pulled (top, offset in px).
 */
public interface PullScrollListener extends XListViewListener {
    void onScroll(int top, int offset);

    void onPullStart();
}
