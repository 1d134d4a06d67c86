package com.dalvotix.client.live.ui;

import com.dalvotix.client.dialog.ViewDialog;

/**
 * Activity-page gift store, balance too low: OK closes the prompt and opens the top-up screen with
 * the gold-bean balance.
 */
class BalanceDialogOkListener extends BalanceConfirmListener {

    BalanceDialogOkListener(GiftStoreDialogActDelegate delegate, ViewDialog dialog) {
        super(delegate, dialog);
    }
}
