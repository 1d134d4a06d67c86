/*
 * Adds bottom spacing below only the last item of a RecyclerView.
 */
package com.dalvotix.client.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

    private int bottomMargin;

    public BottomSpaceDecoration(int bottomMargin) {
        super();
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no items, count - 1 is -1, the same value getChildAdapterPosition returns for a
        // view without an adapter position. This check prevents that false match.
        if (adapter.getItemCount() > 0) {
            if (parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
                outRect.bottom = bottomMargin;
            }
        }
    }
}
