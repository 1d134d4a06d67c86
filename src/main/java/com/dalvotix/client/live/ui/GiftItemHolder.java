package com.dalvotix.client.live.ui;

import android.view.View;

import com.dalvotix.client.live.entity.GiftItem;

/**
 * Gift store (upright, or landscape in a live room): one gift cell, its picture, name and price;
 * the cell shows as selected while its gift is the delegate's selected gift.
 */
class GiftItemHolder extends GiftCellHolder {
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;

    GiftItemHolder(GiftStoreDialogDelegate delegate, View view) {
        super(view);
        this.delegate = delegate;
    }

    GiftItemHolder(GiftStoreDialogActLanscapeDelegate delegate, View view) {
        super(view);
        this.landDelegate = delegate;
    }

    @Override
    GiftItem selectedGift() {
        return delegate != null ? delegate.selectedGift : landDelegate.selectedGift;
    }

    @Override
    void setSelectedView(View view) {
        if (delegate != null) {
            delegate.selectedView = view;
        } else {
            landDelegate.selectedView = view;
        }
    }
}
