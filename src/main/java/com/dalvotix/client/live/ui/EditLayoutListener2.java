package com.dalvotix.client.live.ui;

import android.text.TextUtils;
import android.view.ViewTreeObserver;

/**
 * Landscape gift store: when a layout pass leaves the count field empty and unfocused (the
 * keyboard went away with nothing typed) while a gift is selected, the count goes back to 1.
 */
class EditLayoutListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
    private final GiftStoreDialogLanscapeDelegate delegate;

    EditLayoutListener2(GiftStoreDialogLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onGlobalLayout() {
        if (delegate.selectedGift != null && !delegate.countInput.hasFocus()
                && TextUtils.isEmpty(delegate.countInput.getText())) {
            delegate.setCountText(1);
        }
    }
}
