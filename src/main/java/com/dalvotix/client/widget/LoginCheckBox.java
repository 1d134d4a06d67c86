package com.dalvotix.client.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import com.dalvotix.client.splash.ProtocolSpan;

/**
 * The "I agree to the terms" box of the login screens. Its text names the terms; a tapped term
 * link opens the terms page.
 */
public class LoginCheckBox extends AppCompatCheckBox {

    public LoginCheckBox(Context context) {
        super(context);
    }

    public LoginCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Appends one more term (such as the carrier's) to the text, linked to its page.
     */
    public void setAgreementLinks(String title, String url) {
        SpannableStringBuilder text = new SpannableStringBuilder(getText());
        int start = text.length();
        text.append(title);
        text.setSpan(new ProtocolSpan(url, title, false), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
