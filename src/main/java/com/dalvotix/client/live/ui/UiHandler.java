package com.dalvotix.client.live.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Live-room landscape gift store, main thread: 589827 (sent when a gift is to be given while no
 * wallet is known yet) asks the worker for the wallet.
 */
class UiHandler extends Handler {
    private final GiftStoreDialogActLanscapeDelegate delegate;

    UiHandler(GiftStoreDialogActLanscapeDelegate delegate, Looper looper) {
        super(looper);
        this.delegate = delegate;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == GiftWorkerHandler.REFRESH_WALLET) {
            delegate.requestRefresh();
        }
    }
}
