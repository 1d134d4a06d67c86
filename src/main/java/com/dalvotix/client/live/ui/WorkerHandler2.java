package com.dalvotix.client.live.ui;

import android.os.Looper;

/**
 * Landscape gift store, worker thread: loads the gift list, refreshes the wallet and sends a gift
 * (obj the gift, arg1 the count); the answers are shown through the delegate's main handler.
 * The work itself is GiftWorkerHandler's.
 */
class WorkerHandler2 extends GiftWorkerHandler {

    WorkerHandler2(GiftStoreDialogLanscapeDelegate delegate, Looper looper) {
        super(delegate, looper);
    }
}
