package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Gift store (upright, or landscape in a live room): one tab's page, a grid of gift cells, four
 * columns upright and three in landscape, cells sized to the pager.
 */
class GiftPageHolder extends GiftGridPage {
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;

    GiftPageHolder(GiftStoreDialogDelegate delegate, View view) {
        super(view, 4);
        this.delegate = delegate;
    }

    GiftPageHolder(GiftStoreDialogActLanscapeDelegate delegate, View view) {
        super(view, 3);
        this.landDelegate = delegate;
    }

    @Override
    void recycleCells() {
        if (delegate != null) {
            delegate.recycleChildren(grid);
        } else {
            landDelegate.recycleGridChildren(grid);
        }
    }

    @Override
    View obtainCell() {
        return delegate != null ? delegate.obtainItemView() : landDelegate.obtainItemView();
    }
}
