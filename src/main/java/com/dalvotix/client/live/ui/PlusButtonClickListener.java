/*
 * Reads the activity-page store's count field, adds one and passes the result to access$2600 on
 * the delegate.
 */
package com.dalvotix.client.live.ui;

import android.view.View;

import com.dalvotix.client.live.util.NumberParser;

/**
 * Activity-page gift store: the plus button raises the count by one.
 */
class PlusButtonClickListener implements View.OnClickListener {
    private final GiftStoreDialogActDelegate delegate;

    PlusButtonClickListener(GiftStoreDialogActDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed before parsing, so " 5 " gives 6. Unlike MinusButtonClickListener,
        // this applies no bound.
        int count = NumberParser.parseInt(delegate.countInput.getText().toString().trim());
        GiftStoreDialogActDelegate.access$2600(delegate, count + 1);
    }
}
