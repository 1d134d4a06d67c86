package com.dalvotix.client.login;

import com.dalvotix.client.widget.ConfirmDialog;

/**
 * "是" on the leave-registration question: the step is marked finished, so the back press now
 * goes through and RegActivity closes the step.
 */
class ExitDialogRightListener implements ConfirmDialog.RightClickListener {

    private final Fragment_Reg_SetPassWord fragment;

    ExitDialogRightListener(Fragment_Reg_SetPassWord fragment) {
        this.fragment = fragment;
    }

    @Override
    public void rightClick() {
        fragment.finished = true;
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
