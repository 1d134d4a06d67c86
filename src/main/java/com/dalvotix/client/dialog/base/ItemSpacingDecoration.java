/*
 * Gives each RecyclerView item a top offset of the given spacing in pixels and zero on the other
 * sides; BaseMenuDialog passes 24dp converted to pixels.
 */
package com.dalvotix.client.dialog.base;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 只在条目顶部留出间距
        outRect.top = spacing;
        outRect.right = 0;
        outRect.left = 0;
        outRect.bottom = 0;
    }
}
