/*
 * Rich-text rule whose pattern matches runs of one or more '.' or '*' characters; matched text is
 * colored with one fixed foreground color and passes through formatItem unchanged.
 */
package com.dalvotix.client.find.release.richmodule.item;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class BracketItem extends RichItemBase {


    @Override
    public String getPattern() {
        // Inside square brackets '.' and '*' are literal, so "a..b" yields the match ".." and
        // "a*b" yields "*".
        return "[.*]+";
    }

    @Override
    public SpannableString toSpan(Context context, String source) {

        if (TextUtils.isEmpty(source)) {
            return new SpannableString("");
        } else {
            SpannableString span = new SpannableString(source);
            // The span covers the whole source, from 0 to its length; empty input returns an empty
            // SpannableString before this point.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0,
                    source.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return span;
        }
    }

    @Override
    public String formatItem(String source) {
        return source;
    }
}
