package com.dalvotix.client.live.ui;

import android.support.v7.widget.GridLayout;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.GiftItem;

import java.util.List;

/**
 * Landscape gift store: one tab's page, a grid of gift cells three columns wide, cells sized to
 * the pager.
 */
class GiftItemHolder2 {
    private final GiftStoreDialogLanscapeDelegate delegate;
    private final GridLayout grid;

    GiftItemHolder2(GiftStoreDialogLanscapeDelegate delegate, View view) {
        this.delegate = delegate;
        this.grid = (GridLayout) view.findViewById(R.id.gridLayout);
        grid.setColumnCount(3);
    }

    void bind(List gifts, int width, int height) {
        delegate.recycleGridChildren(grid);
        int cellWidth = width > 0 ? width / 3 : 0;
        for (int i = 0; gifts != null && i < gifts.size(); i++) {
            View cell = delegate.obtainGridItemView();
            ((GridItemHolder) cell.getTag()).bind((GiftItem) gifts.get(i));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            if (cellWidth > 0) {
                params.width = cellWidth;
            }
            grid.addView(cell, params);
        }
    }
}
