/*
 * Single-line text view that shows a label followed by a count, with the label chosen from the
 * view's own id. The count is shown bold, in another color and at a smaller size through spans.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;

public class FansButton extends TextView {
    public FansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FansButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setSingleLine();
        setTextColor(getResources().getColor(R.color.fans_text_color));
    }

    public void setButton(String size) {
        KGLog.d("lc", size + ":size");
        // Only the three fansButton ids set text; any other id leaves the current text unchanged.
        switch (getId()) {
            case R.id.fansButton1:
                setStyledText("关注 ", "" + size);
                break;
            case R.id.fansButton2:
                setStyledText("粉丝 ", "" + size);
                break;
            case R.id.fansButton3:
                setStyledText("访客 ", "" + size);
                break;
        }
    }

    /**
     * 粗体显示数字
     * 注意，前后间显示空格
     */
    private void setStyledText(String text1, String text2) {
        String t = text1 + text2;
        SpannableString builder = new SpannableString(t);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Each span runs from the end of the label to the end of the string, so only the count is
        // styled: a three-character label followed by "12" styles indexes 3 to 5.
        builder.setSpan(boldSpan, text1.length(), t.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(getResources().getColor(R.color.gen));
        builder.setSpan(blackSpan, text1.length(), t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size is the fans_size dimension in pixels minus 3.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.fans_size) - 3);
        builder.setSpan(sizeSpan, text1.length(), t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
    }
}
