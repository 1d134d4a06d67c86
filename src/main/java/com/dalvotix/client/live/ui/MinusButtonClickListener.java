package com.dalvotix.client.live.ui;

import android.view.View;

import com.dalvotix.client.live.util.NumberParser;

/**
 * Activity-page gift store: the minus button lowers the count by one, not below 1.
 */
class MinusButtonClickListener implements View.OnClickListener {
    private final GiftStoreDialogActDelegate delegate;

    MinusButtonClickListener(GiftStoreDialogActDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        int count = NumberParser.parseInt(delegate.countInput.getText().toString().trim());
        GiftStoreDialogActDelegate.access$2600(delegate, count > 1 ? count - 1 : 1);
    }
}
