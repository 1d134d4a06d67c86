/*
 * ImageSpan whose draw places the drawable at the span's x, with a vertical offset equal to the
 * paint's descent; measuring is left to ImageSpan.
 */
package master.flame.danmaku.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalTopImageSpan extends ImageSpan {
    public VerticalTopImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public VerticalTopImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public VerticalTopImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // The offset depends only on the paint's metrics, not on the line's top, baseline or
        // bottom values passed in.
        int transY = paint.getFontMetricsInt().descent;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
