package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Landscape gift store: a tapped cell becomes the selected gift, and the count last given for that
 * gift (1 the first time) is put in the count field.
 */
class ItemClickListener2 implements View.OnClickListener {
    private final GiftStoreDialogLanscapeDelegate delegate;

    ItemClickListener2(GiftStoreDialogLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        GridItemHolder holder = (GridItemHolder) v.getTag();
        if (holder == null || holder.gift == null) {
            return;
        }
        if (delegate.placeholderView != null) {
            delegate.placeholderView.setSelected(false);
        }
        v.setSelected(true);
        delegate.placeholderView = v;
        delegate.selectedGift = holder.gift;
        Object count = GiftStoreDialogLanscapeDelegate.giftCounts.get(holder.gift.id);
        delegate.setCountText(count instanceof Integer ? (Integer) count : 1);
    }
}
