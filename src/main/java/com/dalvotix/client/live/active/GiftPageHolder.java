/*
 * Fills a four-column GridLayout with gift cells. bind returns the old cells through the delegate,
 * takes new ones from it and binds each cell's GiftItemHolder tag to one gift.
 */
package com.dalvotix.client.live.active;

import android.view.View;
import android.widget.GridLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.GiftItem;

import java.util.List;

/**
 * Activity gift store: one tab's page, a grid of gift cells four columns wide, cells sized to the
 * pager.
 */
class GiftPageHolder {
    private final ActiveGiftStoreDialogDelegate delegate;
    private final GridLayout grid;

    GiftPageHolder(ActiveGiftStoreDialogDelegate delegate, View view) {
        this.delegate = delegate;
        this.grid = (GridLayout) view.findViewById(R.id.gridLayout);
        grid.setColumnCount(4);
    }

    void bind(List gifts, int width, int height) {
        delegate.recycleGridChildren(grid);
        // A 1080 px pager gives 270 px cells. A zero or negative width leaves the grid's default
        // cell width.
        int cellWidth = width > 0 ? width / 4 : 0;
        // A null list leaves the page empty.
        for (int i = 0; gifts != null && i < gifts.size(); i++) {
            View cell = delegate.obtainGridItemView();
            ((GiftItemHolder) cell.getTag()).bind((GiftItem) gifts.get(i));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            if (cellWidth > 0) {
                params.width = cellWidth;
            }
            grid.addView(cell, params);
        }
    }
}
