/*
 * Adds the same fixed spacing on each side of every item in a RecyclerView, configured once
 * through one of three constructors.
 */
package com.dalvotix.client.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OffsetDecoration extends RecyclerView.ItemDecoration {

    private int leftOffset;
    private int rightOffset;
    private int topOffset;
    private int bottomOffset;

    /**
     * Right mirrors left and bottom keeps its default of 0, so new OffsetDecoration(8, 4) gives
     * left 8, right 8, top 4 and bottom 0.
     */
    public OffsetDecoration(int leftOffset, int topOffset){
        super();
        this.leftOffset = leftOffset;
        this.rightOffset = leftOffset;
        this.topOffset = topOffset;
    }

    /**
     * Right mirrors left; only the bottom is given separately.
     */
    public OffsetDecoration(int leftOffset, int topOffset, int bottomOffset){
        super();
        this.leftOffset = leftOffset;
        this.rightOffset = leftOffset;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    public OffsetDecoration(int leftOffset, int rightOffset, int topOffset, int bottomOffset){
        super();
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are written for every item regardless of its position.
        outRect.left =leftOffset;
        outRect.right = rightOffset;
        outRect.top = topOffset;
        outRect.bottom = bottomOffset;

    }
}
