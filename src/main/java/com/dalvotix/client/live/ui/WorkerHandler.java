package com.dalvotix.client.live.ui;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;

import com.dalvotix.client.live.base.BaseDialogDelegate;
import com.dalvotix.client.live.data.GiftStoreModel;
import com.dalvotix.client.live.entity.GiftGroup;

/**
 * Gift store of an activity page or of a live room in landscape, worker thread: 589825 loads the
 * gift list, 589826 sends a gift (obj the gift, arg1 the count), 589827 refreshes the wallet; the
 * answers come back on the main thread. The work is GiftWorkerHandler's, with these delegates.
 */
class WorkerHandler extends GiftWorkerHandler {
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
    BaseDialogDelegate owner() {
        return actDelegate != null ? actDelegate : landDelegate;
    }

    @Override
    GiftStoreModel giftStore() {
        return actDelegate != null ? actDelegate.giftDataManager : landDelegate.categories;
    }

    @Override
    PagerAdapter adapter() {
        return actDelegate != null ? actDelegate.pagerAdapter : landDelegate.pagerAdapter;
    }

    @Override
    GiftGroup giftGroup() {
        return actDelegate != null ? actDelegate.giftSession : landDelegate.giftInfo;
    }

    @Override
    Dialog loadingDialog() {
        return actDelegate != null ? actDelegate.loadingDialog : landDelegate.loadingDialog;
    }

    @Override
    void updateEmptyState() {
        if (actDelegate != null) {
            actDelegate.updateEmptyState();
        } else {
            landDelegate.updateEmptyState();
        }
    }

    @Override
    void updateBalanceText() {
        if (actDelegate != null) {
            actDelegate.updateBalanceText();
        } else {
            landDelegate.updateBalanceText();
        }
    }

    @Override
    void onGiftSent() {
        if (actDelegate != null) {
            actDelegate.requestRefresh();
        } else {
            landDelegate.requestRefresh();
        }
    }
}
