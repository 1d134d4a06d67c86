/*
 * A ViewPager that draws its children by how far each child's on-screen centre lies from the
 * pager's centre, nearest last so it is painted on top. Padding is not clipped, so neighbouring
 * pages stay visible. getChildDrawingOrder rebuilds the order at index 0 of each drawing pass, or
 * when the child count changes, and reuses it for the other indices.
 */
package com.zaltatro.widget.viewpager3d;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup(){
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * offsets holds the distances sorted ascending; indexByOffset maps each distance back to a
     * child index.
     */
    private ArrayList<Integer> offsets = new ArrayList<>();
    private SparseArray<Integer> indexByOffset = new SparseArray<>();

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        if (index == 0 || indexByOffset.size() != childCount) {
            offsets.clear();
            indexByOffset.clear();
            int viewCenterX = getViewCenterX(this);
            for (int i = 0; i < childCount; i++) {
                int viewCurCenterX = getViewCenterX(this.getChildAt(i));
                int offset = Math.abs(viewCenterX - viewCurCenterX);
                // Equal distances are bumped by one so both children keep an entry: distances 0,
                // 300, 300 become 0, 300, 301.
                if (indexByOffset.get(offset) != null) {
                    offset++;
                }
                this.offsets.add(offset);
                indexByOffset.append(offset, i);
            }

            // 离中心越近的子View越晚绘制
            Collections.sort(this.offsets);
        }
        // Reverses the sorted list: with offsets [0, 300, 301], index 0 gets the child at 301 and
        // index 2 the centred child, which is drawn last.
        return indexByOffset.get(offsets.get(childCount - 1 - index));
    }

    private int getViewCenterX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Screen coordinates, so the pager and its children are compared in the same space.
        return location[0] + view.getWidth() / 2;
    }
}
