/*
 * A RelativeLayout built from XML attributes that reports its current horizontal scroll offset
 * through getItemScrollX, which returns getScrollX unchanged.
 */
package com.zaltatro.svedit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AudioListSwipeItem extends RelativeLayout {
    public AudioListSwipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioListSwipeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getItemScrollX() {
        return getScrollX();
    }
}
