package com.dalvotix.client.login;

import com.dalvotix.client.widget.ConfirmDialog;

/**
 * "否" on the leave-registration question: stay on the password step.
 */
class ExitDialogLeftListener implements ConfirmDialog.LeftClickListener {

    private final ConfirmDialog dialog;

    ExitDialogLeftListener(Fragment_Reg_SetPassWord fragment, ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void leftClick() {
        dialog.dismiss();
    }
}
