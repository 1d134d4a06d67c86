package com.zaltatro.tools.qrcodescanlib.tools.qrcode.camera;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * The scanning camera's geometry: where on the screen the QR code has to be framed.
 */
public class CameraManager {

    private Rect framingRect;

    /**
     * The frame the user aims the code into, in screen pixels: a square of 5/8 of the screen's
     * shorter side, centred on the screen. Computed once and kept.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            if (width <= 0 || height <= 0) {
                return null;
            }
            int side = Math.min(width, height) * 5 / 8;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
