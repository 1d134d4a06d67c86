package com.dalvotix.client.live.ui;

import android.view.View;

import java.util.List;

/**
 * Activity-page gift store: one tab's page, a grid of gift cells four columns wide, cells sized to
 * the pager.
 */
class GridViewHolder extends GiftItemHolder2 {

    GridViewHolder(GiftStoreDialogActDelegate delegate, View view) {
        super(delegate, view);
    }

    void setData(List gifts, int width, int height) {
        bind(gifts, width, height);
    }
}
