package com.dalvotix.client.live.rank;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.live.data.EmoticonData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws the emoticon tokens of EmoticonData ("[p3]") in danmaku, comments and inputs as images.
 * A token whose drawable is not in the app gives no span and stays text.
 */
public class DankuTextUtil {

    public static final String[] EMOTICON_NAMES = EmoticonData.NAMES;
    public static final String[] EMOTICON_RES_NAMES = EmoticonData.NAMES;
    /** What the comment inputs' emoticon grids insert: the token ("[p3]") that SmiliesEditText draws. */
    public static final String[] EMOTICON_CODES = EmoticonData.TEXTS;
    public static final String[] EMOTICON_TEXTS = EmoticonData.TEXTS;
    public static final String[] emoticonNames = EmoticonData.NAMES;
    public static final String[] emoticonCodes = EmoticonData.TEXTS;

    private static final Pattern TOKEN = Pattern.compile("\\[[^\\[\\]]+?\\]");

    /**
     * An image span of the given height for an emoticon token, code or drawable name; null when
     * it is not an emoticon or its drawable is missing.
     */
    public static ImageSpan getExpressionSpan(Context context, int size, String token) {
        int index = EmoticonData.indexOf(token);
        if (index < 0 || context == null) {
            return null;
        }
        int resId = context.getResources().getIdentifier(EmoticonData.NAMES[index], "drawable", context.getPackageName());
        if (resId == 0) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(resId);
        if (drawable == null) {
            return null;
        }
        int height = size > 0 ? size : drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicHeight() > 0
                ? height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : height;
        drawable.setBounds(0, 0, width, height);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    /**
     * A span sized to the input's line height.
     */
    public static ImageSpan getEmoticonSpan(Context context, EditText editText, String token) {
        return getExpressionSpan(context, editText != null ? editText.getLineHeight() : 0, token);
    }

    /**
     * The text with its emoticon tokens drawn at the given height. With html the text is read as
     * HTML first.
     */
    public static CharSequence toSpannable(Context context, boolean html, int size, String text) {
        if (text == null) {
            return "";
        }
        CharSequence source = html ? Html.fromHtml(text) : text;
        SpannableString value = new SpannableString(source);
        Matcher matcher = TOKEN.matcher(value);
        while (matcher.find()) {
            ImageSpan span = getExpressionSpan(context, size, matcher.group());
            if (span != null) {
                value.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return value;
    }

    /**
     * toSpannable at the text view's line height.
     */
    public static CharSequence formatText(Context context, boolean html, TextView textView, String text) {
        return toSpannable(context, html, textView != null ? textView.getLineHeight() : 0, text);
    }
}
