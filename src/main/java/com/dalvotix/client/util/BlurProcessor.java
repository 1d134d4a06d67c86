/*
 * Image-loader BitmapProcessor that blurs each loaded bitmap at radius 20 through
 * NativeBlurProcess. If blurring throws, the original bitmap is returned unchanged.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.IntRange;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class BlurProcessor implements BitmapProcessor {
    public Context context;

    public BlurProcessor(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        try {
            // The assignment happens only when blurring succeeds, so after an exception the
            // original input is what gets returned.
            bitmap = blurBitmap(20, bitmap, context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 使用NativeBlurProcess模糊图像
     *
     * @param bitmap
     * @return
     */
    public static Bitmap blurBitmap(@IntRange(from = 1, to = 25) int radius, Bitmap bitmap, Context context) {
        // The annotated range of 1 to 25 is only a lint hint; nothing here checks the value at
        // runtime.
        Bitmap outBitmap = null;
        outBitmap = new NativeBlurProcess().blur(bitmap, (float) radius);
        return outBitmap;
    }


    /**
     * 使用NativeBlurProcess模糊图像
     *
     * @param bitmap
     * @return
     */
    public static Bitmap blurBitmap(int radius, Bitmap bitmap) {
        // Same blur as the overload above, without the range annotation on radius.
        Bitmap outBitmap = null;
        outBitmap = new NativeBlurProcess().blur(bitmap, (float) radius);
        return outBitmap;
    }

}
