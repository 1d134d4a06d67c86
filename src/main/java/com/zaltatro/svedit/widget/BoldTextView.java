/*
 * A text view that draws its text fake-bold by default; the flag is pushed into the paint at the
 * start of each draw.
 */
package com.zaltatro.svedit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BoldTextView extends AppCompatTextView{

    private boolean bold = true;

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBold(boolean bold){
        this.bold = bold;
    }

    /**
     * setBold does not invalidate, so a changed flag shows on the view's next redraw.
     */
    @Override
    public void draw(Canvas canvas) {
        getPaint().setFakeBoldText(bold);
        super.draw(canvas);
    }
}
