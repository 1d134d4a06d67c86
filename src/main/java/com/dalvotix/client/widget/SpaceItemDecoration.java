/*
 * Adds spacing around each RecyclerView item, either from a single space value or from separate
 * horizontal, top and bottom values.
 */
package com.dalvotix.client.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {


    private int space;
    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    private int[] sides;// left and right, top, bottom, when given apart
    public SpaceItemDecoration(int horizontal, int top, int bottom) {
        this.sides = new int[]{horizontal, top, bottom};
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
           // Separate values win when given, and the horizontal value goes on both left and right.
           if (sides != null) {
               outRect.set(sides[0], sides[1], sides[0], sides[2]);
               return;
           }
           // With one value, each side gets half, so neighbours sit a full space apart. For
           // example, 20 gives 10 left, 10 right, 20 on top and none below. Odd values lose a
           // pixel to integer division.
           outRect.right = space/2;
          outRect.top = space;
          outRect.bottom = 0;
          outRect.left  = space/2;
    }


}
