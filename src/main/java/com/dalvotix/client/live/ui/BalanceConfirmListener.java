package com.dalvotix.client.live.ui;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.live.base.BaseDialogDelegate;
import com.dalvotix.client.live.data.WalletManager;
import com.dalvotix.client.myhome.ui.BePayActivity;

/**
 * Gift store, balance too low: OK closes the prompt and opens the top-up screen with the gold-bean
 * balance. The other gift stores' top-up prompts extend it.
 */
class BalanceConfirmListener implements View.OnClickListener {
    private final BaseDialogDelegate delegate;
    private final ViewDialog dialog;

    BalanceConfirmListener(BaseDialogDelegate delegate, ViewDialog dialog) {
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
