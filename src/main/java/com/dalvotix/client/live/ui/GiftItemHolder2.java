package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Landscape gift store: one tab's page, a grid of gift cells three columns wide, cells sized to
 * the pager. Serves the activity-page store too (four columns), through GridViewHolder.
 */
class GiftItemHolder2 extends GiftGridPage {
    private GiftStoreDialogLanscapeDelegate delegate;
    private GiftStoreDialogActDelegate actDelegate;

    GiftItemHolder2(GiftStoreDialogLanscapeDelegate delegate, View view) {
        super(view, 3);
        this.delegate = delegate;
    }

    GiftItemHolder2(GiftStoreDialogActDelegate delegate, View view) {
        super(view, 4);
        this.actDelegate = delegate;
    }

    @Override
    void recycleCells() {
        if (delegate != null) {
            delegate.recycleGridChildren(grid);
        } else {
            GiftStoreDialogActDelegate.access$2700(actDelegate, grid);
        }
    }

    @Override
    View obtainCell() {
        return delegate != null ? delegate.obtainGridItemView() : actDelegate.obtainGridItemView();
    }
}
