package com.dalvotix.client.community.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zaltatro.framework.component.utils.ToastUtils;

public class InputLengthLimiter implements TextWatcher {

	private int maxLength = 20;
	private int selectionStart;
	private int selectionEnd;
	private EditText editText;

	public InputLengthLimiter(int maxLength,EditText editText){
		this.maxLength = maxLength;
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Caret positions are read before any trimming, so each deletion starts at the point of
		// the latest edit.
		selectionStart = editText.getSelectionStart();
		selectionEnd = editText.getSelectionEnd();
		if (TextUtils.isEmpty(editText.getText())) {
			return;
		}
		// Display length counts Latin characters as half, so a limit of 20 admits 40 ASCII letters
		// or 20 Chinese characters.
		while (TextLengthUtil.getDisplayLength(s.toString()) > maxLength) { //当输入字符个数超过限制的大小时，进行截断操作
			// Removes the character just before the caret, or the last character when the caret is at
			// the start, so the newest input is trimmed first.
			// The caret indices then step back by one.
			if (selectionStart <= 0) {
				selectionStart = s.length();
				selectionEnd = selectionStart;
			}
			s.delete(selectionStart - 1, selectionEnd);
			ToastUtils.show(editText.getContext(), "最多输入" + maxLength + "个字哦~");
			selectionStart--;
			selectionEnd--;
			editText.setSelection(s.length());//光标移到最后
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
