/*
 * ClearClickListener resets the landscape store's selection by writing straight to the delegate's
 * placeholderView, selectedGift and countInput fields.
 */
package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Landscape gift store: clears the selected gift and the count.
 */
class ClearClickListener implements View.OnClickListener {
    private final GiftStoreDialogLanscapeDelegate delegate;

    ClearClickListener(GiftStoreDialogLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // The null check allows a click when nothing is selected. The view is unselected before
        // the reference is dropped, so its highlight goes away.
        if (delegate.placeholderView != null) {
            delegate.placeholderView.setSelected(false);
            delegate.placeholderView = null;
        }
        delegate.selectedGift = null;
        // Empties the field rather than writing 0.
        delegate.countInput.setText("");
    }
}
