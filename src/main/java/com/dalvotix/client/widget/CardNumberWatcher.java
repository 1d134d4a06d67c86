/*
 * Reformats an EditText's digits into groups of four separated by single spaces as the user types,
 * and moves the cursor past any spaces that were added. beforeTextChanged records the old length
 * and space count. onTextChanged copies the new text into the shared buffer and decides whether to
 * format. afterTextChanged rebuilds the text from the buffer and writes it back, which re-enters
 * all three callbacks; the formatting flag keeps that nested pass from formatting again.
 */
package com.dalvotix.client.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Description：输入内容每4位插入一个空格进行格式化
 */
public class CardNumberWatcher implements TextWatcher {

    /**
     * Caps only the cursor position after formatting; it does not limit how much text is kept.
     */
    private int maxLength = 26;
    private EditText editText;
    private int lastLength = 0;
    private boolean formatting = false;
    private int spaceCount = 0;
    private StringBuffer buffer = new StringBuffer();

    public CardNumberWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
        // The watcher registers itself, so constructing it is enough to make it active.
        this.editText.addTextChangedListener(this);
    }

    public static void bind(EditText editText) {
        final int MaxLength = 26;
        new CardNumberWatcher(editText, MaxLength);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        lastLength = s.length();
        if (this.buffer.length() > 0) {
            this.buffer.delete(0, this.buffer.length());
        }
        spaceCount = 0;
        for (int i = 0; i < s.length(); i++) {
            char curr = s.charAt(i);
            if (curr == ' ') {
                spaceCount++;
            }
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int currentLength = s.length();
        buffer.append(s.toString());
        // Formats only when the length changed and is over 3. During the nested pass caused by
        // setText the flag is already true, so this takes the else branch and clears it, leaving
        // the nested afterTextChanged idle.
        if (currentLength != lastLength && currentLength > 3 && !formatting) {
            this.formatting = true;
        } else {
            this.formatting = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            int afterSpaceLength = 0;
            int index = editText.getSelectionEnd();//选定的结尾处索引位置
            for (int i = 0; i < this.buffer.length(); ) {
                if (this.buffer.charAt(i) == ' ') {
                    this.buffer.deleteCharAt(i);
                } else {
                    i++;
                }
            }
            for (int i = 0; i < this.buffer.length(); i++) {
                // Each insertion shifts later characters right, so every group of four is followed
                // by a space: "12345678" becomes "1234 5678".
                if (i == 4 || i == 9 || i == 14 || i == 19 || i == 24) {
                    this.buffer.insert(i, ' ');
                    afterSpaceLength++;
                }
            }

            // Only a growth in spaces moves the cursor. Typing a fifth digit after "1234" gives 1
            // space against 0 before, so the cursor goes from 5 to 6, after the new digit. When
            // spaces are removed the cursor stays where it was.
            if (afterSpaceLength > this.spaceCount) {
                index += (afterSpaceLength - this.spaceCount);
            }

            char[] tempChar = new char[this.buffer.length()];
            this.buffer.getChars(0, this.buffer.length(), tempChar, 0);
            String str = this.buffer.toString();
            if (index > str.length()) {
                index = str.length();
            } else if (index < 0) {
                index = 0;
            }
            this.editText.setText(str);
            Editable e = this.editText.getText();
            if (index >= this.maxLength) {
                index = this.maxLength;
            }
            Selection.setSelection(e, index);
            // Cleared after the nested callbacks triggered by setText have finished.
            this.formatting = false;
        }
    }
}
