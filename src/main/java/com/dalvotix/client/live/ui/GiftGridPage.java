package com.dalvotix.client.live.ui;

import android.support.v7.widget.GridLayout;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.GiftItem;

import java.util.List;

/**
 * Base of the gift stores' tab pages: a grid of gift cells, cells sized to the pager. The subclass
 * names how its delegate recycles the grid's cells and hands out a cell.
 */
abstract class GiftGridPage {
    final GridLayout grid;

    GiftGridPage(View view, int columns) {
        this.grid = (GridLayout) view.findViewById(R.id.gridLayout);
        grid.setColumnCount(columns);
    }

    abstract void recycleCells();

    abstract View obtainCell();

    void bind(List gifts, int width, int height) {
        recycleCells();
        int cellWidth = width > 0 ? width / grid.getColumnCount() : 0;
        for (int i = 0; gifts != null && i < gifts.size(); i++) {
            View cell = obtainCell();
            ((GiftCellHolder) cell.getTag()).bind((GiftItem) gifts.get(i));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            if (cellWidth > 0) {
                params.width = cellWidth;
            }
            grid.addView(cell, params);
        }
    }
}
