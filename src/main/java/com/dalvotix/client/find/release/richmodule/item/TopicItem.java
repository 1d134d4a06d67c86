/*
 * Rich-text rule for topics: formatItem wraps a name as " #name# ", the pattern finds that form in
 * text, and toSpan colors a match with one fixed foreground color.
 */
package com.dalvotix.client.find.release.richmodule.item;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class TopicItem extends RichItemBase {


    @Override
    public String getPattern() {
        // A match is a space, '#', one or more non-'#' characters, '#' and a space, so " #music# "
        // matches while "#music#" without spaces does not.
        return " #[^#]+# ";
    }

    @Override
    public SpannableString toSpan(Context context, String source) {
        if(TextUtils.isEmpty(source)){
            return new SpannableString("");
        }else{
            SpannableString span = new SpannableString(source);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#2878bd")), 0,
                    source.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return span;
        }
    }

    @Override
    public String formatItem(String source) {
        // A null name gives "" instead of the text " #null# " that String.format would produce.
        if(source==null){
            return "";
        }else {
            return String.format(" #%s# ", source);

        }
    }
}
