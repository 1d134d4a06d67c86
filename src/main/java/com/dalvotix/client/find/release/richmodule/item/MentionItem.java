/*
 * Rich-text rule for mentions: formatItem wraps a name as " @name ", the pattern finds that form
 * in text, and toSpan colors a match with a color read from the current skin.
 */
package com.dalvotix.client.find.release.richmodule.item;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

/**
 * AT @ 状态的显示
 */

public class MentionItem extends RichItemBase {
    @Override
    public String getPattern() {
        // A match needs a leading space, '@', a non-'@' character, one or more non-space
        // characters and a trailing space, so a name needs at least two characters: " @ab "
        // matches but " @a " does not.
        return " @[^@]\\S+ ";
    }

    @Override
    public SpannableString toSpan(Context context, String source) {
        if (TextUtils.isEmpty(source)) {
            return new SpannableString("");
        } else {
            SpannableString span = new SpannableString(source);
            // The color comes from SkinManager at call time, so spans built after a skin change
            // pick up the new value.
            span.setSpan(new ForegroundColorSpan(SkinManager
                            .getInstance()
                            .getInteger(R.color.b_color_c8)), 0, source.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return span;
        }
    }

    @Override
    public String formatItem(String source) {
        return String.format(" @%s ", source);
    }
}
