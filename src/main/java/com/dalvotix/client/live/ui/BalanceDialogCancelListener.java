package com.dalvotix.client.live.ui;

import com.dalvotix.client.dialog.ViewDialog;

/**
 * Activity-page gift store, balance too low: closes the prompt.
 */
class BalanceDialogCancelListener extends BalanceCancelListener {

    BalanceDialogCancelListener(GiftStoreDialogActDelegate delegate, ViewDialog dialog) {
        super(delegate, dialog);
    }
}
