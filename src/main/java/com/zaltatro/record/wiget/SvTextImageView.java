package com.zaltatro.record.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A record-screen button: an icon (set as a compound drawable in the layout) with its label.
 */
public class SvTextImageView extends TextView {

    public SvTextImageView(Context context) {
        super(context);
    }

    public SvTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvTextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
