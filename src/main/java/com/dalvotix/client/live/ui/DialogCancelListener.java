package com.dalvotix.client.live.ui;

import com.dalvotix.client.dialog.ViewDialog;

/**
 * Live-room landscape gift store, balance too low: closes the prompt.
 */
class DialogCancelListener extends BalanceCancelListener {

    DialogCancelListener(GiftStoreDialogActLanscapeDelegate delegate, ViewDialog dialog) {
        super(delegate, dialog);
    }
}
