/*
 * Adds top spacing above only the first item of a RecyclerView.
 */
package com.dalvotix.client.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopSpaceDecoration extends RecyclerView.ItemDecoration {

    private int topOffset;
    public TopSpaceDecoration(int topOffset){
        super();
        this.topOffset = topOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter.getItemCount() > 0){
            // Only adapter position 0 gets the offset; other items keep whatever the Rect already
            // holds.
            if (parent.getChildAdapterPosition(view) == 0){
                outRect.top = topOffset;
            }
        }
    }
}
