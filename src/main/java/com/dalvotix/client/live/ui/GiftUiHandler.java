package com.dalvotix.client.live.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Gift store, main thread: 589827 (sent when a gift is to be given while no wallet is known yet)
 * asks the worker for the wallet.
 */
class GiftUiHandler extends Handler {
    private final GiftStoreDialogDelegate delegate;

    GiftUiHandler(GiftStoreDialogDelegate delegate, Looper looper) {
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
