package com.dalvotix.client.farm.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;

/**
 * Colours taken from cover images for the backgrounds behind them. The work is synchronous:
 * callers run it off the main thread.
 */
public class PaletteUtils {

    private static final int DEFAULT_COLOR = Color.DKGRAY;

    public static Palette getPalette(Bitmap bitmap) {
        return Palette.from(bitmap).generate();
    }

    /**
     * The dominant swatch's colour, else the muted or vibrant one, else dark grey.
     */
    public static int getColor(Palette palette) {
        if (palette == null) {
            return DEFAULT_COLOR;
        }
        Palette.Swatch swatch = palette.getDominantSwatch();
        if (swatch == null) swatch = palette.getMutedSwatch();
        if (swatch == null) swatch = palette.getVibrantSwatch();
        return swatch != null ? swatch.getRgb() : DEFAULT_COLOR;
    }

    public static int dominantColor(Bitmap bitmap) {
        return getColor(getPalette(bitmap));
    }

    /**
     * The same hue with its brightness cut to 70%.
     */
    public static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.7f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
