/*
 * getItemOffsets reserves room after each item, and onDraw paints the drawable into that room.
 * Both methods ask skipped(), so a skipped item gets neither room nor a line. Both use size(), so
 * the room reserved and the line drawn are the same thickness.
 */
package com.dalvotix.client.widget.StickyNavLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable after each row of a list: orientation 0 puts a line under each row of
 * a vertical list, 1 a line to the right of each column of a horizontal one. A SkipChecker can name
 * one adapter position that gets no divider (-1 for none).
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    public interface SkipChecker {
        int getSkipPosition();
    }

    private final Drawable divider;
    private final int orientation;
    private SkipChecker skipChecker;

    public DividerItemDecoration2(Context context, int orientation, int dividerRes) {
        this.divider = ContextCompat.getDrawable(context, dividerRes);
        this.orientation = orientation;
    }

    public void setSkipChecker(SkipChecker skipChecker) {
        this.skipChecker = skipChecker;
    }

    /**
     * A child with no adapter position (NO_POSITION) is treated as skipped. The skip position is
     * read on every call, so the checker may change it at any time.
     */
    private boolean skipped(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        return position == RecyclerView.NO_POSITION
                || (skipChecker != null && skipChecker.getSkipPosition() == position);
    }

    /**
     * A null drawable reserves no room. An intrinsic size of 0 or less, such as the -1 a
     * ColorDrawable reports, becomes 1 pixel, so the line still shows.
     */
    private int size() {
        if (divider == null) {
            return 0;
        }
        // Any orientation other than 0 is handled as horizontal.
        int size = orientation == 0 ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (skipped(parent, view)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == 0) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (skipped(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == 0) {
                // The line starts below the child's bottom margin and spans the parent's width
                // inside its left and right padding.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size());
            } else {
                int left = child.getRight() + params.rightMargin;
                // The line starts after the child's right margin and spans the parent's height
                // inside its top and bottom padding.
                divider.setBounds(left, parent.getPaddingTop(), left + size(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
