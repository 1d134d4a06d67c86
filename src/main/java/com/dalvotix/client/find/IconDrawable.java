package com.dalvotix.client.find;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An icon drawn from another view of the page: the source view, as laid out, scaled into this
 * drawable's bounds, so a second button shows the same icon as the first.
 */
public class IconDrawable extends Drawable {

    private final View source;
    private final int size;

    public IconDrawable(Context context, View source) {
        this.source = source;
        this.size = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return;
        }
        int save = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale(getBounds().width() / (float) source.getWidth(), getBounds().height() / (float) source.getHeight());
        source.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return source != null && source.getWidth() > 0 ? source.getWidth() : size;
    }

    @Override
    public int getIntrinsicHeight() {
        return source != null && source.getHeight() > 0 ? source.getHeight() : size;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
