package com.zaltatro.uilib.widget.layout.framelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The UI library's frame layout: item containers in layouts are declared with it and their
 * callers use it as a plain clickable frame whose background they set.
 */
public class KGUIFrameLayout extends FrameLayout {

    public KGUIFrameLayout(Context context) {
        super(context);
    }

    public KGUIFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGUIFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
