/*
 * Rounds a bitmap's corners for Glide. The constructor converts the dp radius to pixels once.
 * transform paints the source through a clamped shader into a same-size ARGB_8888 bitmap, taken
 * from the pool when it has one. getId puts the rounded radius into the cache key, so each radius
 * is cached apart.
 */
package com.zaltatro.api;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the image's corners by the given radius in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final float radius;

    public GlideRoundTransform(Context context, int radiusDp) {
        super(context);
        // Uses the system display density, not the context's; with density 3 and radiusDp 4 the
        // radius is 12 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        if (source == null) {
            return null;
        }
        // The output keeps the source's size, and outWidth and outHeight are ignored; a pooled
        // bitmap is reused when the pool has one of this size and config, otherwise one is
        // created.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Only the rounded rectangle is drawn; the shader fills it with the source pixels at the
        // same coordinates.
        canvas.drawRoundRect(rect, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // A radius of 12.0 gives the class name followed by "12"; radii that round to the same
        // integer share an id.
        return getClass().getName() + Math.round(radius);
    }
}
