package com.dalvotix.client.live.ui;

import com.dalvotix.client.dialog.ViewDialog;

/**
 * Landscape gift store, balance too low: closes the prompt.
 */
class InsufficientCancelListener extends BalanceCancelListener {

    InsufficientCancelListener(GiftStoreDialogLanscapeDelegate delegate, ViewDialog dialog) {
        super(delegate, dialog);
    }
}
