/*
 * Handles a tap on a gift cell for three gift stores, each instance bound to one delegate by its
 * constructor. It unselects the delegate's previous cell, marks the tapped one and stores its gift
 * as the selected gift. It then looks up the count remembered for that gift's id and writes it to
 * the count field, falling back to 1.
 */
package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Gift store: a tapped cell becomes the selected gift, and the count last given for that gift (1
 * the first time) is put in the count field. Serves the live-room landscape store too, through
 * ItemClickListener.
 */
class GiftItemClickListener implements View.OnClickListener {
    /**
     * Only the field set by the constructor is non-null, and onClick picks its branch from which
     * one that is.
     */
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActDelegate actDelegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;

    GiftItemClickListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    GiftItemClickListener(GiftStoreDialogActDelegate delegate) {
        this.actDelegate = delegate;
    }

    GiftItemClickListener(GiftStoreDialogActLanscapeDelegate delegate) {
        this.landDelegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // The activity-page store tags its cells with GridItemViewHolder and the other two with
        // GiftItemHolder, so this branch must be tested first and the later cast used only for the
        // others.
        if (actDelegate != null) {
            GridItemViewHolder cell = (GridItemViewHolder) v.getTag();
            // A cell with no tag or no bound gift is ignored, and the current selection stays as
            // it was.
            if (cell == null || cell.gift == null) {
                return;
            }
            if (actDelegate.currSelectedView != null) {
                actDelegate.currSelectedView.setSelected(false);
            }
            v.setSelected(true);
            actDelegate.currSelectedView = v;
            actDelegate.selectedGift = cell.gift;
            // An id with no entry gives null and so a count of 1; a gift last given as 5 gives 5.
            Integer last = GiftStoreDialogActDelegate.selectedCounts.get(cell.gift.id);
            GiftStoreDialogActDelegate.access$2600(actDelegate, last != null ? last : 1);
            return;
        }
        GiftItemHolder holder = (GiftItemHolder) v.getTag();
        if (holder == null || holder.gift == null) {
            return;
        }
        View previous = delegate != null ? delegate.selectedView : landDelegate.selectedView;
        if (previous != null) {
            previous.setSelected(false);
        }
        v.setSelected(true);
        if (delegate != null) {
            delegate.selectedView = v;
            delegate.selectedGift = holder.gift;
            // This map hands back Object, so any value that is not an Integer also falls back to
            // 1.
            Object count = GiftStoreDialogDelegate.$giftCounts.get(holder.gift.id);
            delegate.setCount(count instanceof Integer ? (Integer) count : 1);
        } else {
            landDelegate.selectedView = v;
            landDelegate.selectedGift = holder.gift;
            Integer count = GiftStoreDialogActLanscapeDelegate.giftCounts.get(holder.gift.id);
            landDelegate.setCountText(count != null ? count : 1);
        }
    }
}
