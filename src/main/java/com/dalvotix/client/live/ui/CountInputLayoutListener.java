/*
 * CountInputLayoutListener restores a count of 1 after a layout pass. Each of the four
 * constructors sets just one delegate field and leaves the others null, so on any layout pass only
 * the branch for that store can run. Every branch checks the same three things: a gift is
 * selected, the count field is unfocused, and it is empty. Three branches then call a setter on
 * the delegate with 1.
 */
package com.dalvotix.client.live.ui;

import android.text.TextUtils;
import android.view.ViewTreeObserver;

/**
 * Gift store: when a layout pass leaves the count field empty and unfocused (the keyboard went
 * away with nothing typed) while a gift is selected, the count goes back to 1. Serves the
 * landscape store too, through EditLayoutListener2.
 */
class CountInputLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * These fields are not final because each constructor assigns only one of them.
     */
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActDelegate actDelegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;
    private GiftStoreDialogLanscapeDelegate lanscapeDelegate;

    CountInputLayoutListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    CountInputLayoutListener(GiftStoreDialogActDelegate delegate) {
        this.actDelegate = delegate;
    }

    CountInputLayoutListener(GiftStoreDialogActLanscapeDelegate delegate) {
        this.landDelegate = delegate;
    }

    CountInputLayoutListener(GiftStoreDialogLanscapeDelegate delegate) {
        this.lanscapeDelegate = delegate;
    }

    @Override
    public void onGlobalLayout() {
        // If the field still has focus, the user may be typing, so an empty field is left alone
        // until focus leaves.
        if (delegate != null && delegate.selectedGift != null && !delegate.countInput.hasFocus()
                && TextUtils.isEmpty(delegate.countInput.getText())) {
            delegate.setCount(1);
        }
        if (actDelegate != null && actDelegate.selectedGift != null && !actDelegate.countInput.hasFocus()
                && TextUtils.isEmpty(actDelegate.countInput.getText())) {
            // The act store's branch passes the delegate and 1 to GiftStoreDialogActDelegate's
            // static access$2600, rather than calling a setter on the delegate.
            GiftStoreDialogActDelegate.access$2600(actDelegate, 1);
        }
        if (landDelegate != null && landDelegate.selectedGift != null && !landDelegate.countInput.hasFocus()
                && TextUtils.isEmpty(landDelegate.countInput.getText())) {
            landDelegate.setCountText(1);
        }
        if (lanscapeDelegate != null && lanscapeDelegate.selectedGift != null && !lanscapeDelegate.countInput.hasFocus()
                && TextUtils.isEmpty(lanscapeDelegate.countInput.getText())) {
            lanscapeDelegate.setCountText(1);
        }
    }
}
