package com.dalvotix.client.live.ui;

import android.support.v7.widget.GridLayout;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.GiftItem;

import java.util.List;

/**
 * Gift store (upright, or landscape in a live room): one tab's page, a grid of gift cells, four
 * columns upright and three in landscape, cells sized to the pager.
 */
class GiftPageHolder {
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;
    private final GridLayout grid;

    GiftPageHolder(GiftStoreDialogDelegate delegate, View view) {
        this.delegate = delegate;
        this.grid = (GridLayout) view.findViewById(R.id.gridLayout);
        grid.setColumnCount(4);
    }

    GiftPageHolder(GiftStoreDialogActLanscapeDelegate delegate, View view) {
        this.landDelegate = delegate;
        this.grid = (GridLayout) view.findViewById(R.id.gridLayout);
        grid.setColumnCount(3);
    }

    void bind(List gifts, int width, int height) {
        if (delegate != null) {
            delegate.recycleChildren(grid);
        } else {
            landDelegate.recycleGridChildren(grid);
        }
        int cellWidth = width > 0 ? width / grid.getColumnCount() : 0;
        for (int i = 0; gifts != null && i < gifts.size(); i++) {
            View cell = delegate != null ? delegate.obtainItemView() : landDelegate.obtainItemView();
            ((GiftItemHolder) cell.getTag()).bind((GiftItem) gifts.get(i));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            if (cellWidth > 0) {
                params.width = cellWidth;
            }
            grid.addView(cell, params);
        }
    }
}
