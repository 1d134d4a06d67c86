/*
 * TextView that draws its text with fake bold, on by default and switched by setBold.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BoldTextView extends AppCompatTextView {
    private boolean bold = true;
    public BoldTextView(Context context) {
        super(context);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    @Override
    public void draw(Canvas canvas) {
        // The flag is set on the paint at every draw, so it overrides other changes to it; setBold
        // does not invalidate, so a change shows at the next redraw.
        getPaint().setFakeBoldText(bold);
        super.draw(canvas);
    }
}
