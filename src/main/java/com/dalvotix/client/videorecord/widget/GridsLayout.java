/*
 * Places a list of GridPort descriptions as GridsItem children inside a container resized to a
 * given width and height. Existing children are reused in order, and surplus ones are removed from
 * the end into a pool. Any shortfall is filled from that pool first and by inflating new items
 * after that. Each port's fractional position and size are multiplied by the container size, and
 * the port and its item are linked both ways. Two further methods pass a selection flag or a drag
 * offset to every item.
 */
package com.dalvotix.client.videorecord.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.videorecord.widget.view.GridPort;
import com.dalvotix.client.videorecord.widget.view.GridsItem;

import java.util.ArrayList;

public class GridsLayout extends RelativeLayout{
    /**
     * Holds the list passed to the most recent layoutItems call.
     */
    private ArrayList<GridPort> gridItems;
    /**
     * Pool of items removed as surplus; it is used before inflating, so items are recreated only
     * when the pool is empty.
     */
    private ArrayList<com.dalvotix.client.videorecord.widget.view.GridsItem> recycledItems = new ArrayList<>();

    public GridsLayout(Context context) {
        super(context);
    }

    public GridsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void layoutItems(int width, int height, ArrayList<GridPort> items,
        OnGridItemChangeListener onGridItemChangeListener,
        int row, int col) {

        gridItems = items;

        // getLayoutParams must already return params, so this has to run after the view is
        // attached to a parent or given params.
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);

        int childCount = getChildCount();
        // Surplus children are removed from the end. Example: 5 children and 3 items move the last
        // 2 children into the pool.
        if(childCount > items.size()) {
            int extraCount = childCount - items.size();
            for(int i = 0; i < extraCount; i ++) {
                GridsItem gridsItem = (GridsItem) getChildAt(getChildCount() - 1);
                recycledItems.add(gridsItem);
                removeViewAt(getChildCount() - 1);
            }
        }

        for(int i = 0; i < items.size(); i ++) {
            GridPort gridPort = items.get(i);

            GridsItem gridsItem;
            ViewGroup.LayoutParams layoutParams;

            // After trimming, each index below the child count reuses the child already at that
            // index.
            if (i < getChildCount()) {

                gridsItem = (GridsItem) getChildAt(i);
                layoutParams = gridsItem.getLayoutParams();

            } else {
                layoutParams = new LayoutParams(0, 0);
                // Only freshly inflated items are bound with the current listener, row and col;
                // items taken from the pool keep whatever they were bound with before.
                if (recycledItems.size() > 0) {
                    gridsItem = recycledItems.remove(0);

                } else {
                    gridsItem = (GridsItem) LayoutInflater.from(getContext()).inflate(R.layout.video_record_composer_item, null, false);
                    gridsItem.bind(onGridItemChangeListener, row, col);
                    gridsItem.setLayoutParams(layoutParams);
                }
                // addView appends, so the child index stays equal to the item index i.
                addView(gridsItem);
            }

            gridPort.gridItem = gridsItem;

            GridPort originPort = gridsItem.getPort();
            // An item showing a port with the same label keeps its visibility; a new label, a null
            // label or an item with no port yet makes the port visible.
            if (originPort != null && originPort.label != null && originPort.label.equals(gridPort.label)) {
                gridPort.visible = originPort.visible;
            } else {
                gridPort.visible = true; //发生置换后要立即设置为可见
            }
            gridsItem.setPort(gridPort);
            // Sizes and positions are fractions of the container. Example: width 1080 with sizeX
            // 0.5 gives 540 pixels, and posX 0.5 puts the item at x 540.
            layoutParams.width = (int)(gridPort.sizeX * width);
            layoutParams.height = (int)(gridPort.sizeY * height);
            gridsItem.setLayoutParams(layoutParams);
            gridsItem.setX(gridPort.posX * width);
            gridsItem.setY(gridPort.posY * height);

        }
    }


    /**
     * Handed to each newly inflated item through bind, together with the row and col values.
     */
    public interface OnGridItemChangeListener {
        public void onItemChanged(View parent, int index1, int index2);
    }

    /**
     * Applies the flag to every GridsItem child and skips children of any other type.
     */
    public void setAllItemsSelected(boolean selected) {
        int childCount = getChildCount();
        if(childCount > 0) {
            for(int i = 0; i < childCount; i ++) {
                View childAt = getChildAt(i);
                if(childAt instanceof GridsItem) {
                    ((GridsItem) childAt).setReplaceVisible(selected);
                }
            }
        }
    }

    /**
     * Passes the same x and y offset to every GridsItem child and skips children of any other
     * type.
     */
    public void setItemsOffset(int x, int y) {
        int childCount = getChildCount();
        if(childCount > 0) {
            for(int i = 0; i < childCount; i ++) {
                View childAt = getChildAt(i);
                if(childAt instanceof GridsItem) {
                    ((GridsItem) childAt).updateFollowState(x, y);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
