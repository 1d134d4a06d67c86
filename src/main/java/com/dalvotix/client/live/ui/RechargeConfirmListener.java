package com.dalvotix.client.live.ui;

import com.dalvotix.client.dialog.ViewDialog;

/**
 * Live-room landscape gift store, balance too low: OK closes the prompt and opens the top-up
 * screen with the gold-bean balance.
 */
class RechargeConfirmListener extends BalanceConfirmListener {

    RechargeConfirmListener(GiftStoreDialogActLanscapeDelegate delegate, ViewDialog dialog) {
        super(delegate, dialog);
    }
}
