/*
 * Lyric view whose drawing step swallows failures: any exception thrown while the parent draws the
 * lyric is printed and the frame carries on.
 */
package com.dalvotix.client.play.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric2.NewLyricView;

public class BaseNewLyricView extends NewLyricView {

    public BaseNewLyricView(Context context) {
        super(context);
    }

    public BaseNewLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNewLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawLyric(Canvas canvas) {
        // A failure leaves this frame's lyric partly drawn or blank instead of crashing the draw
        // pass.
        try {
            super.drawLyric(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
