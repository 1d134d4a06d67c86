/*
 * DecreaseClickListener handles the minus button for either the portrait store or the act
 * landscape store. Only one of its two delegate fields is set, depending on which constructor
 * built it, so only that store's branch runs.
 */
package com.dalvotix.client.live.ui;

import android.view.View;

import com.dalvotix.client.live.util.NumberParser;

/**
 * Gift store: the minus button lowers the count by one, not below 1.
 */
class DecreaseClickListener implements View.OnClickListener {
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;

    DecreaseClickListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    DecreaseClickListener(GiftStoreDialogActLanscapeDelegate delegate) {
        this.landDelegate = delegate;
    }

    @Override
    public void onClick(View v) {
        if (delegate != null) {
            // Parses the trimmed field text. With "5", the count becomes 4 and is written back.
            int count = NumberParser.parseInt(delegate.countInput.getText().toString().trim());
            // Any parsed value of 1 or below, such as 1, 0 or a negative, lands on 1, so the count
            // never drops under 1.
            delegate.setCount(count > 1 ? count - 1 : 1);
        }
        if (landDelegate != null) {
            int count = NumberParser.parseInt(landDelegate.countInput.getText().toString().trim());
            // Does the same as the branch above, but writes through setCountText, the landscape
            // delegate's setter.
            landDelegate.setCountText(count > 1 ? count - 1 : 1);
        }
    }
}
