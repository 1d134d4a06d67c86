package com.dalvotix.client.dialog;

import android.content.Context;

import com.dalvotix.client.widget.LogoutDialog;

/**
 * One-button tip: shows a message and hands the dialog to the action when the button is tapped.
 */
public class TipDialog extends LogoutDialog {

    public interface TipDialogAction {
        void onSubmit(TipDialog dialog);
    }

    public TipDialog(Context context) {
        super(context);
    }

    public void showMessage(String message, final TipDialogAction action) {
        hideButtons(true).setExitButtonText("知道了").setTitle(message)
                .setConfirmListener(new ConfirmListener() {
                    @Override
                    public void rightClick() {
                        action.onSubmit(TipDialog.this);
                    }
                });
        show();
    }
}
