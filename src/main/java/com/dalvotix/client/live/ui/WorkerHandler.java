package com.dalvotix.client.live.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalvotix.client.live.data.GiftStoreModel;
import com.dalvotix.client.live.data.WalletManager;
import com.dalvotix.client.live.entity.GiftGroup;
import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.util.ToastUtil;

/**
 * Gift store of an activity page or of a live room in landscape, worker thread: 589825 loads the
 * gift list, 589826 sends a gift (obj the gift, arg1 the count), 589827 refreshes the wallet; the
 * answers come back on the main thread.
 */
class WorkerHandler extends Handler {
    private GiftStoreDialogActDelegate actDelegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;

    WorkerHandler(GiftStoreDialogActDelegate delegate, Looper looper) {
        super(looper);
        this.actDelegate = delegate;
    }

    WorkerHandler(GiftStoreDialogActLanscapeDelegate delegate, Looper looper) {
        super(looper);
        this.landDelegate = delegate;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case GiftWorkerHandler.LOAD_GIFTS:
                final GiftStoreModel model = actDelegate != null ? actDelegate.giftDataManager : landDelegate.categories;
                model.load(new GiftStoreModel.Callback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        if (success) {
                            model.setData(model.cachedTabs);
                            if (actDelegate != null) {
                                actDelegate.pagerAdapter.notifyDataSetChanged();
                            } else {
                                landDelegate.pagerAdapter.notifyDataSetChanged();
                            }
                        } else if (actDelegate != null) {
                            actDelegate.updateEmptyState();
                        } else {
                            landDelegate.updateEmptyState();
                        }
                    }
                });
                break;
            case GiftWorkerHandler.SEND_GIFT:
                GiftGroup group = actDelegate != null ? actDelegate.giftSession : landDelegate.giftInfo;
                GiftStoreModel.sendGift(group, (GiftItem) msg.obj, msg.arg1, new GiftStoreModel.Callback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        android.app.Dialog loading = actDelegate != null ? actDelegate.loadingDialog : landDelegate.loadingDialog;
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        ToastUtil.show(actDelegate != null ? actDelegate.activity : landDelegate.activity,
                                TextUtils.isEmpty(message) ? (success ? "赠送成功" : "赠送失败") : message);
                        if (success) {
                            if (actDelegate != null) {
                                actDelegate.requestRefresh();
                            } else {
                                landDelegate.requestRefresh();
                            }
                        }
                    }
                });
                break;
            case GiftWorkerHandler.REFRESH_WALLET:
                WalletManager.refresh(new Runnable() {
                    @Override
                    public void run() {
                        if (actDelegate != null) {
                            actDelegate.updateBalanceText();
                        } else {
                            landDelegate.updateBalanceText();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
