package com.dalvotix.client.live.ui;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.live.data.WalletManager;
import com.dalvotix.client.myhome.ui.BePayActivity;

/**
 * Activity-page gift store, balance too low: OK closes the prompt and opens the top-up screen with
 * the gold-bean balance.
 */
class BalanceDialogOkListener implements View.OnClickListener {
    private final GiftStoreDialogActDelegate delegate;
    private final ViewDialog dialog;

    BalanceDialogOkListener(GiftStoreDialogActDelegate delegate, ViewDialog dialog) {
        this.delegate = delegate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(delegate.activity, BePayActivity.class);
        intent.putExtra("buy_type", 0);
        intent.putExtra("GD", WalletManager.getWallet() == null ? 0f : (float) WalletManager.getWallet().getGold());
        delegate.activity.startActivity(intent);
    }
}
