package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Live-room landscape gift store: a tapped cell becomes the selected gift, and the count last
 * given for that gift (1 the first time) is put in the count field.
 */
class ItemClickListener implements View.OnClickListener {
    private final GiftStoreDialogActLanscapeDelegate delegate;

    ItemClickListener(GiftStoreDialogActLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        GiftItemHolder holder = (GiftItemHolder) v.getTag();
        if (holder == null || holder.gift == null) {
            return;
        }
        if (delegate.selectedView != null) {
            delegate.selectedView.setSelected(false);
        }
        v.setSelected(true);
        delegate.selectedView = v;
        delegate.selectedGift = holder.gift;
        Integer count = GiftStoreDialogActLanscapeDelegate.giftCounts.get(holder.gift.id);
        delegate.setCountText(count != null ? count : 1);
    }
}
