/*
 * Runs the gift store's background requests on the looper it is built with, choosing the work by
 * message code: load the gift list, send one gift, or refresh the wallet. Each request takes a
 * callback that updates the owning delegate's adapter, empty message, loading dialog, balance text
 * or toast. The small accessors below pick the upright or the landscape delegate, so the callbacks
 * are the same for both. A subclass built with the looper alone must override all of the
 * accessors, since both delegate fields stay null there.
 */
package com.dalvotix.client.live.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;

import com.dalvotix.client.live.base.BaseDialogDelegate;
import com.dalvotix.client.live.data.GiftStoreModel;
import com.dalvotix.client.live.data.WalletManager;
import com.dalvotix.client.live.entity.GiftGroup;
import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.util.ToastUtil;

/**
 * Gift store, worker thread: 589825 loads the gift list, 589826 sends a gift (obj the gift, arg1
 * the count), 589827 refreshes the wallet; the answers come back on the main thread. Serves the
 * upright store and, through WorkerHandler2, the landscape one; WorkerHandler names its own
 * delegates.
 */
class GiftWorkerHandler extends Handler {
    /**
     * GiftUiHandler tests msg.what against REFRESH_WALLET, so changing a value here changes both
     * handlers.
     */
    static final int LOAD_GIFTS = 589825;
    static final int SEND_GIFT = 589826;
    static final int REFRESH_WALLET = 589827;

    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogLanscapeDelegate landDelegate;

    GiftWorkerHandler(GiftStoreDialogDelegate delegate, Looper looper) {
        super(looper);
        this.delegate = delegate;
    }

    GiftWorkerHandler(GiftStoreDialogLanscapeDelegate delegate, Looper looper) {
        super(looper);
        this.landDelegate = delegate;
    }

    /** For a subclass serving other delegates: it names them in the methods below. */
    GiftWorkerHandler(Looper looper) {
        super(looper);
    }

    BaseDialogDelegate owner() {
        return delegate != null ? delegate : landDelegate;
    }

    GiftStoreModel giftStore() {
        return delegate != null ? delegate.storeData : landDelegate.giftStoreData;
    }

    PagerAdapter adapter() {
        return delegate != null ? delegate.adapter : landDelegate.adapter;
    }

    GiftGroup giftGroup() {
        return delegate != null ? delegate.liveRoom : landDelegate.currentGiftGroup;
    }

    Dialog loadingDialog() {
        return delegate != null ? delegate.loadingDialog : landDelegate.loadingDialog;
    }

    void updateEmptyState() {
        if (delegate != null) {
            delegate.updateEmptyState();
        } else {
            landDelegate.updateEmptyState();
        }
    }

    void updateBalanceText() {
        if (delegate != null) {
            delegate.updateBalanceText();
        } else {
            landDelegate.updateBalanceText();
        }
    }

    /**
     * After a gift goes out, the balance is fetched again: through requestRefresh for the upright
     * store and requestBalance for the landscape one.
     */
    void onGiftSent() {
        if (delegate != null) {
            delegate.requestRefresh();
        } else {
            landDelegate.requestBalance();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LOAD_GIFTS:
                // giftStore() is called again inside the callback, so it reads the delegate's
                // field when the result arrives, not when the request was sent.
                giftStore().load(new GiftStoreModel.Callback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        if (success) {
                            // On success the cached tabs become the shown data and the pager
                            // adapter is told to rebuild. On failure only the empty message is
                            // updated.
                            giftStore().setData(giftStore().cachedTabs);
                            adapter().notifyDataSetChanged();
                        } else {
                            updateEmptyState();
                        }
                    }
                });
                break;
            case SEND_GIFT:
                // The sender must put the GiftItem in obj and the count in arg1; for three of a
                // gift, that is obtainMessage(SEND_GIFT, 3, 0, gift).
                GiftStoreModel.sendGift(giftGroup(), (GiftItem) msg.obj, msg.arg1, new GiftStoreModel.Callback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        // The loading dialog is closed whether or not the send worked, but only if
                        // it exists and is showing.
                        if (loadingDialog() != null && loadingDialog().isShowing()) {
                            loadingDialog().dismiss();
                        }
                        // A non-empty message from the callback is shown as it is; a null or empty
                        // one falls back to a fixed success or failure text.
                        ToastUtil.show(owner().activity, TextUtils.isEmpty(message) ? (success ? "赠送成功" : "赠送失败") : message);
                        if (success) {
                            onGiftSent();
                        }
                    }
                });
                break;
            case REFRESH_WALLET:
                WalletManager.refresh(new Runnable() {
                    @Override
                    public void run() {
                        updateBalanceText();
                    }
                });
                break;
            // Other codes are ignored.
            default:
                break;
        }
    }
}
