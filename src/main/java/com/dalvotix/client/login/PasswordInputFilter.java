package com.dalvotix.client.login;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Passwords take visible ASCII characters only: spaces, Chinese and other characters are dropped
 * as they are typed.
 */
class PasswordInputFilter implements InputFilter {

    PasswordInputFilter(Fragment_Reg_SetPassWord fragment) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c < 0x21 || c > 0x7e) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept;
    }
}
