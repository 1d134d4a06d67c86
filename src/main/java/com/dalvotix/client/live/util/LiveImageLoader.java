package com.dalvotix.client.live.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Texts of the live honours. The rich level text is built once per level and kept in the span
 * cache the honour loader holds.
 */
public class LiveImageLoader extends HonorPicLoader {

    /** The wealth level as shown next to a prop, for example "财富等级 Lv.5", with the level in bold. */
    public static SpannableStringBuilder getRichLevelText(Context context, int richLevel) {
        SpannableStringBuilder cached = spannableCache.get(richLevel);
        if (cached != null) {
            return cached;
        }
        String label = "财富等级 ";
        SpannableStringBuilder builder = new SpannableStringBuilder(label + "Lv." + richLevel);
        builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), label.length(), builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableCache.put(richLevel, builder);
        return builder;
    }
}
