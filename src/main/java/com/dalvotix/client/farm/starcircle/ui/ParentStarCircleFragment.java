package com.dalvotix.client.farm.starcircle.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.community.CommunityRecFragment;
import com.dalvotix.client.community.adapter.CommunityPostAdapter;

/**
 * The fan circle (粉丝圈) page of the music library: the community's recommended circle posts with
 * their banner row (CommunityRecFragment), and the spacing of the horizontal card lists that the
 * feed and circle-activity rows share.
 */
public class ParentStarCircleFragment extends CommunityRecFragment {

    public static ParentStarCircleFragment newInstance() {
        return new ParentStarCircleFragment();
    }

    /** Reloads the feed from its first page. */
    public void refreshData() {
        if (isAdded() && presenter != null) {
            refresh();
        }
    }

    /** Loads the feed when nothing has been loaded yet. */
    public void ensureLoaded() {
        if (isAdded() && loadedCount == 0) {
            loadData();
        }
    }

    /** Redraws the rows so they show the current state (follow, play, autoplay). */
    public void refreshTabState() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void startBannerLoop() {
        if (adapter instanceof CommunityPostAdapter) {
            ((CommunityPostAdapter) adapter).startBannerLoop();
        }
    }

    public void stopBannerLoop() {
        if (adapter instanceof CommunityPostAdapter) {
            ((CommunityPostAdapter) adapter).stopBannerLoop();
        }
    }

    /**
     * Spacing of a horizontal list: edgeSpacing before the first and after the last item,
     * itemSpacing between two items, verticalSpacing above and below every item.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int edgeSpacing;
        private final int itemSpacing;
        private final int verticalSpacing;

        public SpacingItemDecoration(int edgeSpacing, int itemSpacing, int verticalSpacing) {
            this.edgeSpacing = edgeSpacing;
            this.itemSpacing = itemSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
            outRect.left = position == 0 ? edgeSpacing : itemSpacing;
            outRect.right = position == count - 1 ? edgeSpacing : 0;
            outRect.top = verticalSpacing;
            outRect.bottom = verticalSpacing;
        }
    }
}
