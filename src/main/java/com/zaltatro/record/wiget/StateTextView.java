/*
 * TextView that is fully opaque when selected and at 30% opacity otherwise.
 */
package com.zaltatro.record.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StateTextView extends TextView {
    public StateTextView(Context context) {
        super(context);
    }

    public StateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // drawableStateChanged runs when the selected state changes, so the alpha follows
        // setSelected; super runs first so the normal drawable updates still happen.
        setAlpha(isSelected() ? 1 : 0.3f);
    }
}
