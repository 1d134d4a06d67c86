/*
 * Returns the plain text unchanged when either string is empty or part does not occur. Otherwise
 * it wraps the text in a SpannableString that carries one colour span.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Colours the first occurrence of a part inside a text.
 */
public class TextHighlighter {

    public static CharSequence highlight(String text, String part, int color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(part)) {
            return text;
        }
        int start = text.indexOf(part);
        if (start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // The span covers start up to start plus part's length. For text "abcab" and part "ab", it
        // covers indices 0 to 2 only, because only the first match is coloured.
        spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
