package com.dalvotix.client.find.release.richmodule.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws a small drawable (a round dot) in place of its text. Alignment 2 centres it on the line;
 * 0 and 1 are ImageSpan's bottom and baseline alignments.
 */
public class RoundBulletSpan extends ImageSpan {
    private final int alignment;

    public RoundBulletSpan(Drawable drawable, int alignment) {
        super(drawable, alignment == 2 ? ImageSpan.ALIGN_BOTTOM : alignment);
        this.alignment = alignment;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        if (alignment != 2) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable d = getDrawable();
        canvas.save();
        int transY = top + (bottom - top - d.getBounds().height()) / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
