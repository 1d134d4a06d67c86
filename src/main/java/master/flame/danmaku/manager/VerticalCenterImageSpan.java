/*
 * ImageSpan that centres its drawable vertically in the line. getSize reports the drawable's right
 * bound as the width. When metrics are requested, it sets ascent/top and descent/bottom to a band
 * around the drawable's middle that is half the font height tall. draw offsets the canvas so the
 * drawable sits halfway between the line's top and bottom.
 */
package master.flame.danmaku.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalCenterImageSpan extends ImageSpan {
    public VerticalCenterImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public VerticalCenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public VerticalCenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt paintFM) {
        Drawable drawable = getDrawable();

        Rect rect = drawable.getBounds();
        if (paintFM != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int space = fontHeight / 4;
            // With a font height of 40 and a drawable 60 high: space is 10, top is 20, bottom is
            // 40, so ascent and top become -40, and descent and bottom become 20.
            int top = drHeight / 2 - space;
            int bottom = drHeight / 2 + space;
            paintFM.ascent = paintFM.top = -bottom;
            paintFM.bottom = paintFM.descent = top;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // 图片在行内垂直居中
        int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
