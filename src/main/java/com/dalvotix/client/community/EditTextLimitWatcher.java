/*
 * Caps the text of one EditText at maxLength characters as the user types, and shows an optional
 * toast when it cuts. Only onTextChanged acts; the other two callbacks are empty.
 */
package com.dalvotix.client.community;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dalvotix.client.util.ToolUtils;

public class EditTextLimitWatcher implements TextWatcher {
    private EditText editText;
    private int maxLength;
    private String toastMessage;

    public EditTextLimitWatcher(EditText editText, int maxLength, String toastMessage) {
        this.editText = editText;
        this.maxLength = maxLength;
        this.toastMessage = toastMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The limit is tested on the trimmed text but the cut is made on the untrimmed text, so "
        // abcdef" with a maxLength of 5 becomes "  abc". The setText call re-enters this watcher,
        // and that second pass stops because the new text is no longer over the limit.
        if (s.toString().trim().length()>maxLength){
            editText.setText(s.toString().substring(0, maxLength));
            editText.setSelection(maxLength);
            if (!TextUtils.isEmpty(toastMessage)){
                ToolUtils.showToast(editText.getContext(),toastMessage);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
