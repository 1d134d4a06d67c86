/*
 * Adds one to the gift count in the count field and writes it back through whichever delegate the
 * constructor was given.
 */
package com.dalvotix.client.live.ui;

import android.view.View;

import com.dalvotix.client.live.util.NumberParser;

/**
 * Gift store: the plus button raises the count by one.
 */
class IncreaseClickListener implements View.OnClickListener {
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;

    IncreaseClickListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    IncreaseClickListener(GiftStoreDialogActLanscapeDelegate delegate) {
        this.landDelegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // The trimmed text is parsed by NumberParser and raised by one, with no upper bound here,
        // so " 3" becomes 4. Only one delegate field is non-null, so only one branch runs.
        if (delegate != null) {
            delegate.setCount(NumberParser.parseInt(delegate.countInput.getText().toString().trim()) + 1);
        }
        if (landDelegate != null) {
            landDelegate.setCountText(NumberParser.parseInt(landDelegate.countInput.getText().toString().trim()) + 1);
        }
    }
}
