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
 * Gift store, worker thread: 589825 loads the gift list, 589826 sends a gift (obj the gift, arg1
 * the count), 589827 refreshes the wallet; the answers come back on the main thread.
 */
class GiftWorkerHandler extends Handler {
    static final int LOAD_GIFTS = 589825;
    static final int SEND_GIFT = 589826;
    static final int REFRESH_WALLET = 589827;

    private final GiftStoreDialogDelegate delegate;

    GiftWorkerHandler(GiftStoreDialogDelegate delegate, Looper looper) {
        super(looper);
        this.delegate = delegate;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LOAD_GIFTS:
                delegate.storeData.load(new GiftStoreModel.Callback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        if (success) {
                            delegate.storeData.setData(delegate.storeData.cachedTabs);
                            delegate.adapter.notifyDataSetChanged();
                        } else {
                            delegate.updateEmptyState();
                        }
                    }
                });
                break;
            case SEND_GIFT:
                GiftStoreModel.sendGift(delegate.liveRoom, (GiftItem) msg.obj, msg.arg1, new GiftStoreModel.Callback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        if (delegate.loadingDialog != null && delegate.loadingDialog.isShowing()) {
                            delegate.loadingDialog.dismiss();
                        }
                        ToastUtil.show(delegate.activity, TextUtils.isEmpty(message) ? (success ? "赠送成功" : "赠送失败") : message);
                        if (success) {
                            delegate.requestRefresh();
                        }
                    }
                });
                break;
            case REFRESH_WALLET:
                WalletManager.refresh(new Runnable() {
                    @Override
                    public void run() {
                        delegate.updateBalanceText();
                    }
                });
                break;
            default:
                break;
        }
    }
}
