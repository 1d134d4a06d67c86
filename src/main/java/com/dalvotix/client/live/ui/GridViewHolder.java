package com.dalvotix.client.live.ui;

import android.support.v7.widget.GridLayout;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.GiftItem;

import java.util.List;

/**
 * Activity-page gift store: one tab's page, a grid of gift cells four columns wide, cells sized to
 * the pager.
 */
class GridViewHolder {
    private final GiftStoreDialogActDelegate delegate;
    private final GridLayout grid;

    GridViewHolder(GiftStoreDialogActDelegate delegate, View view) {
        this.delegate = delegate;
        this.grid = (GridLayout) view.findViewById(R.id.gridLayout);
        grid.setColumnCount(4);
    }

    void setData(List gifts, int width, int height) {
        GiftStoreDialogActDelegate.access$2700(delegate, grid);
        int cellWidth = width > 0 ? width / 4 : 0;
        for (int i = 0; gifts != null && i < gifts.size(); i++) {
            View cell = delegate.obtainGridItemView();
            ((GridItemViewHolder) cell.getTag()).bind((GiftItem) gifts.get(i));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            if (cellWidth > 0) {
                params.width = cellWidth;
            }
            grid.addView(cell, params);
        }
    }
}
