package com.dalvotix.client.live.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Gift store, main thread: a refresh code (sent when a gift is to be given while no wallet is
 * known yet) asks the worker for the wallet.
 */
class MainHandler extends Handler {
    private GiftStoreDialogLanscapeDelegate lanscapeDelegate;
    private GiftStoreDialogActDelegate actDelegate;

    MainHandler(GiftStoreDialogLanscapeDelegate delegate, Looper looper) {
        super(looper);
        this.lanscapeDelegate = delegate;
    }

    MainHandler(GiftStoreDialogActDelegate delegate, Looper looper) {
        super(looper);
        this.actDelegate = delegate;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == GiftStoreDialogLanscapeDelegate.MSG_REFRESH_MONEY) {
            if (lanscapeDelegate != null) {
                lanscapeDelegate.requestBalance();
            }
            if (actDelegate != null) {
                actDelegate.requestRefresh();
            }
        }
    }
}
