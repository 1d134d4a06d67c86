package com.dalvotix.client.live.ui;

import com.dalvotix.client.dialog.ViewDialog;

/**
 * Landscape gift store, balance too low: OK closes the prompt and opens the top-up screen with the
 * gold-bean balance.
 */
class InsufficientOkListener extends BalanceConfirmListener {

    InsufficientOkListener(GiftStoreDialogLanscapeDelegate delegate, ViewDialog dialog) {
        super(delegate, dialog);
    }
}
