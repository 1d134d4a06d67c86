package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Gift store: a tapped cell becomes the selected gift, and the count last given for that gift (1
 * the first time) is put in the count field.
 */
class GiftItemClickListener implements View.OnClickListener {
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActDelegate actDelegate;

    GiftItemClickListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    GiftItemClickListener(GiftStoreDialogActDelegate delegate) {
        this.actDelegate = delegate;
    }

    @Override
    public void onClick(View v) {
        if (actDelegate != null) {
            GridItemViewHolder cell = (GridItemViewHolder) v.getTag();
            if (cell == null || cell.gift == null) {
                return;
            }
            if (actDelegate.currSelectedView != null) {
                actDelegate.currSelectedView.setSelected(false);
            }
            v.setSelected(true);
            actDelegate.currSelectedView = v;
            actDelegate.selectedGift = cell.gift;
            Integer last = GiftStoreDialogActDelegate.selectedCounts.get(cell.gift.id);
            GiftStoreDialogActDelegate.access$2600(actDelegate, last != null ? last : 1);
            return;
        }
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
        Object count = GiftStoreDialogDelegate.$giftCounts.get(holder.gift.id);
        delegate.setCount(count instanceof Integer ? (Integer) count : 1);
    }
}
