package com.dalvotix.client.live.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Gift store, main thread: 589827 (sent when a gift is to be given while no wallet is known yet)
 * asks the worker for the wallet. Serves the live-room landscape store too, through UiHandler.
 */
class GiftUiHandler extends Handler {
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;

    GiftUiHandler(GiftStoreDialogDelegate delegate, Looper looper) {
        super(looper);
        this.delegate = delegate;
    }

    GiftUiHandler(GiftStoreDialogActLanscapeDelegate delegate, Looper looper) {
        super(looper);
        this.landDelegate = delegate;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == GiftWorkerHandler.REFRESH_WALLET) {
            if (delegate != null) {
                delegate.requestRefresh();
            } else {
                landDelegate.requestRefresh();
            }
        }
    }
}
