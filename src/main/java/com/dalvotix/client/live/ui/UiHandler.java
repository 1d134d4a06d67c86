package com.dalvotix.client.live.ui;

import android.os.Looper;

/**
 * Live-room landscape gift store, main thread: 589827 (sent when a gift is to be given while no
 * wallet is known yet) asks the worker for the wallet.
 */
class UiHandler extends GiftUiHandler {

    UiHandler(GiftStoreDialogActLanscapeDelegate delegate, Looper looper) {
        super(delegate, looper);
    }
}
