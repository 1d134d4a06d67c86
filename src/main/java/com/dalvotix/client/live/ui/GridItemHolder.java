package com.dalvotix.client.live.ui;

import android.view.View;

import com.dalvotix.client.live.entity.GiftItem;

/**
 * Landscape gift store: one gift cell, its picture, name and price; the cell shows as selected
 * while its gift is the delegate's selected gift. Serves the activity-page store too, through
 * GridItemViewHolder.
 */
class GridItemHolder extends GiftCellHolder {
    private GiftStoreDialogLanscapeDelegate delegate;
    private GiftStoreDialogActDelegate actDelegate;

    GridItemHolder(GiftStoreDialogLanscapeDelegate delegate, View view) {
        super(view);
        this.delegate = delegate;
    }

    GridItemHolder(GiftStoreDialogActDelegate delegate, View view) {
        super(view);
        this.actDelegate = delegate;
    }

    @Override
    GiftItem selectedGift() {
        return delegate != null ? delegate.selectedGift : actDelegate.selectedGift;
    }

    @Override
    void setSelectedView(View view) {
        if (delegate != null) {
            delegate.placeholderView = view;
        } else {
            actDelegate.currSelectedView = view;
        }
    }
}
