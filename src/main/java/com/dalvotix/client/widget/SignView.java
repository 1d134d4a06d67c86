/*
 * Shows a sign-in count as "签到N天" with only the number drawn in a highlight color.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvotix.client.R;

/**
 * 显示签到天数
 */

public class SignView extends TextView {

    public SignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignView(Context context) {
        super(context);
    }

    public void setDatysText(int datys){
        String datysText = datys+"";
        SpannableString spannableString = new SpannableString("签到"+datysText+"天");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.b_color_c8));
        // The span starts at 2, right after the two-character prefix, and covers every character
        // of the number: 15 gives "签到15天" with characters 2 and 3 colored; a negative value's
        // minus sign is colored too.
        spannableString.setSpan(colorSpan,2,2+datysText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }

}
