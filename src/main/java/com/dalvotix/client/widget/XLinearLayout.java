/*
 * Places children left to right in fixed 130 px slots, centring each one horizontally in its slot
 * and aligning all of them to the top. Layout stops at the first child whose right edge would pass
 * the view's width. Measuring is left to LinearLayout.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class XLinearLayout extends LinearLayout {

    public XLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int myWidth = getWidth();
        int width, height, mPaddingLeft = 130, left = 0, top = 0;

        // 每个子视图在130像素宽的格子里水平居中，放不下时停止
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View v = getChildAt(i);
            width = v.getMeasuredWidth();
            height = v.getMeasuredHeight();

            // For example, a 90 px child in the second slot gets left 130 + 20 = 150 and right
            // 240; a child wider than 130 px starts left of its slot.
            int childLeft = left + (mPaddingLeft - width) / 2;
            int right = childLeft + width;
            if (right > myWidth) break;

            v.layout(childLeft, top, right, top + height);
            left += mPaddingLeft;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
