package com.zaltatro.svedit.backgroundmusic.cutmusic.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * Linear layout manager of the lyric list on the cut page. A smooth scroll brings the target row
 * to offsetRatio of the list's height: 0 puts it at the top.
 */
public class OffsetLinearLayoutManger extends LinearLayoutManager {

    public float offsetRatio;

    public OffsetLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return boxStart + (int) ((boxEnd - boxStart) * offsetRatio) - viewStart;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
