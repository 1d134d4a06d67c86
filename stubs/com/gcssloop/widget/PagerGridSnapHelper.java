// Stand-in for pager-layoutmanager (com.gcssloop.widget, not served by Maven Central): only the members this project calls.
package com.gcssloop.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/** Makes a list laid out by PagerGridLayoutManager stop on whole pages after a swipe. */
public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return new int[]{0, 0};
        }
        PagerGridLayoutManager m = (PagerGridLayoutManager) layoutManager;
        return m.distanceToPageOf(m.getPosition(targetView));
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return null;
        }
        PagerGridLayoutManager m = (PagerGridLayoutManager) layoutManager;
        return m.findViewByPosition(m.firstPositionOfPage(m.nearestPage()));
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager) || layoutManager.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        PagerGridLayoutManager m = (PagerGridLayoutManager) layoutManager;
        int velocity = m.canScrollHorizontally() ? velocityX : velocityY;
        int page = velocity == 0 ? m.nearestPage() : m.pageAfterFling(velocity > 0 ? 1 : -1);
        return m.firstPositionOfPage(page);
    }
}
