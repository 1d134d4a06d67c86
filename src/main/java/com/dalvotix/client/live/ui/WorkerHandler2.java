package com.dalvotix.client.live.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalvotix.client.live.data.GiftStoreModel;
import com.dalvotix.client.live.data.WalletManager;
import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.util.ToastUtil;

/**
 * Landscape gift store, worker thread: loads the gift list, refreshes the wallet and sends a gift
 * (obj the gift, arg1 the count); the answers are shown through the delegate's main handler.
 */
class WorkerHandler2 extends Handler {
    private final GiftStoreDialogLanscapeDelegate delegate;

    WorkerHandler2(GiftStoreDialogLanscapeDelegate delegate, Looper looper) {
        super(looper);
        this.delegate = delegate;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case GiftStoreDialogLanscapeDelegate.MSG_LOAD_DATA:
                delegate.giftStoreData.load(new GiftStoreModel.Callback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        if (success) {
                            delegate.giftStoreData.setData(delegate.giftStoreData.cachedTabs);
                            delegate.adapter.notifyDataSetChanged();
                        } else {
                            delegate.updateEmptyState();
                        }
                    }
                });
                break;
            case GiftStoreDialogLanscapeDelegate.MSG_REFRESH_MONEY:
                WalletManager.refresh(new Runnable() {
                    @Override
                    public void run() {
                        delegate.updateBalanceText();
                    }
                });
                break;
            case GiftStoreDialogLanscapeDelegate.MSG_SEND_GIFT:
                GiftStoreModel.sendGift(delegate.currentGiftGroup, (GiftItem) msg.obj, msg.arg1, new GiftStoreModel.Callback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        if (delegate.loadingDialog != null && delegate.loadingDialog.isShowing()) {
                            delegate.loadingDialog.dismiss();
                        }
                        ToastUtil.show(delegate.activity, TextUtils.isEmpty(message) ? (success ? "赠送成功" : "赠送失败") : message);
                        if (success) {
                            delegate.requestBalance();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
