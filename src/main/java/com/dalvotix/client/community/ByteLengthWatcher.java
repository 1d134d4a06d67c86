/*
 * Caps how much text an EditText may hold by a byte-weighted count, trimming what sits just before
 * the caret after each edit. afterTextChanged measures the text with countBytes and, while the
 * count exceeds twice maxBytes, deletes the character (or surrogate pair) before the caret and
 * steps the tracked caret back. A tip toast is shown at most once per 2-second window: the
 * suppressed flag is set on showing and cleared by a delayed post on the same EditText.
 */
package com.dalvotix.client.community;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dalvotix.client.util.ToolUtils;

public class ByteLengthWatcher implements TextWatcher {
    private EditText editText;
    private int selectionStart;
    private int selectionEnd;
    /**
     * True from the moment a tip toast is shown until the 2-second delayed runnable clears it, so
     * repeated trims in that window stay silent.
     */
    private boolean suppressed=false;
    /**
     * The constructor replaces this default. The check compares against maxBytes * 2, so with 10
     * the text may hold 20 one-unit chars or 10 two-unit chars.
     */
    private int maxBytes = 10;
    private String tipMessage;

    public ByteLengthWatcher(EditText editText, int maxBytes, String tipMessage) {
        this.editText = editText;
        this.maxBytes = maxBytes;
        this.tipMessage = tipMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        selectionStart = editText.getSelectionStart();
        selectionEnd = editText.getSelectionEnd();
        if (!TextUtils.isEmpty(editText.getText())) {
            // Removes one character before the caret (or at the end when the caret is at the start)
            // per pass until within the cap, so the text just typed is trimmed and the text after
            // the caret is kept. The caret moves back with the deleted text by itself.
            while (countBytes(s.toString()) > (maxBytes * 2)) {
                // A caret at 0 (or -1 when there is no selection) leaves nothing before it, so
                // trimming restarts from the end of the text.
                if (selectionStart <= 0) {
                    selectionStart = s.length();
                    selectionEnd = s.length();
                }
                int from = selectionStart - 1;
                // Widens the cut by one so a surrogate pair is removed whole; an emoji is two
                // chars, each counted 2 by countBytes, so one pass drops 4 units.
                if (from > 0 && Character.isLowSurrogate(s.charAt(from)) && Character.isHighSurrogate(s.charAt(from - 1))) {
                    from--;
                }
                s.delete(from, selectionEnd);
                if(!suppressed){
                ToolUtils.showToast(editText.getContext(), tipMessage);
                suppressed=true;

                    EditText ed=editText;
                    if(ed!=null){
                        ed.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                suppressed=false;
                            }
                        },2000);
                    }
                }
                // The next pass trims from where this deletion began.
                selectionStart = from;
                selectionEnd = from;
            }
        }
    }

    /**
     * Every char at or above 0x0080 counts 2 and every other char counts 1; the first two ranges
     * lie inside that test, so it alone decides. Example: "ab中" gives 1 + 1 + 2 = 4.
     */
    private int countBytes(String s) {
        char[] c = s.toCharArray();
        int length = 0;
        for (int i = 0; i < c.length; i++) {
            if ((c[i] >= 0x2E80 && c[i] <= 0xFE4F) || (c[i] >= 0xA13F && c[i] <= 0xAA40) || c[i] >= 0x0080) {
                length += 2;
            } else {
                length++;
            }
        }
        return length;
    }
}
