/*
 * Caps an EditText's text at maxLength chars. When the trimmed text is too long it replaces the
 * text with its first maxLength chars, puts the caret at the end, and shows tipMessage as a toast
 * if it is not empty.
 */
package com.dalvotix.client.community;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dalvotix.client.util.ToolUtils;

public class LengthLimitWatcher implements TextWatcher {
    private int maxLength;
    private EditText editText;
    private String tipMessage;

    public LengthLimitWatcher(EditText editText, int maxLength, String tipMessage) {
        this.editText = editText;
        this.maxLength = maxLength;
        this.tipMessage = tipMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The test uses the trimmed length but the cut keeps the raw prefix: with maxLength 5, "
        // abcdef" trims to 6 chars and becomes "  abc". The setText call re-enters this method,
        // and the shorter text then fails the test.
        if (s.toString().trim().length() > maxLength) {
            editText.setText(s.toString().substring(0, maxLength));
            editText.setSelection(maxLength);
            if (!TextUtils.isEmpty(tipMessage)) {
                ToolUtils.showToast(editText.getContext(), tipMessage);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
