/*
 * A TextView that every constructor sets up to show one line scrolling as a marquee, repeating
 * without end. It also reports itself focused, so the marquee keeps running.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯TextView: a single-line text that keeps scrolling without needing focus.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView runs its marquee only when focused or selected; always answering true keeps it
     * scrolling while focus is elsewhere.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
