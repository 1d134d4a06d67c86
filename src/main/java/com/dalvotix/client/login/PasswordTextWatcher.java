/*
 * Re-checks the set-password submit after every edit, from the current text of both password
 * fields rather than only the one that changed.
 */
package com.dalvotix.client.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Enables Fragment_Reg_SetPassWord's submit once both password fields hold text.
 */
class PasswordTextWatcher implements TextWatcher {

    private final Fragment_Reg_SetPassWord fragment;

    PasswordTextWatcher(Fragment_Reg_SetPassWord fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no submit button there is nothing to enable, so the fields are not checked.
        if (fragment.submitButton == null) {
            return;
        }
        fragment.submitButton.setEnabled(!TextUtils.isEmpty(fragment.pwdEdit.getText())
                && !TextUtils.isEmpty(fragment.confirmEdit.getText()));
    }
}
