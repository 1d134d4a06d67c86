package com.dalvotix.client.live.ui;

import android.view.View;

import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.live.base.BaseDialogDelegate;

/**
 * Gift store, balance too low: closes the prompt. The other gift stores' cancel buttons extend it.
 */
class BalanceCancelListener implements View.OnClickListener {
    private final BaseDialogDelegate delegate;
    private final ViewDialog dialog;

    BalanceCancelListener(BaseDialogDelegate delegate, ViewDialog dialog) {
        this.delegate = delegate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
