package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Activity-page gift store: one gift cell, its picture, name and price; the cell shows as selected
 * while its gift is the delegate's selected gift.
 */
class GridItemViewHolder extends GridItemHolder {

    GridItemViewHolder(GiftStoreDialogActDelegate delegate, View view) {
        super(delegate, view);
    }
}
