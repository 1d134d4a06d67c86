/*
 * Renders text into a square QR code Bitmap with ZXing, optionally filling dark modules from a
 * scaled background image and centring a scaled logo on top. Every public overload funnels into
 * the ten-argument createQRCodeBitmap with UTF-8 and error-correction level "H". That method
 * builds the encode hints, turns the BitMatrix into an ARGB pixel array and then passes the result
 * to addLogo when a logo is given. It returns null for empty text, a non-positive size or an
 * encoding failure.
 */
package com.dalvotix.client.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 功能：二维码生成工具
 */

public class QRCodeUtil {

    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int widthAndHeight) {
        // Only this overload passes margin "0"; the others pass "4", so the quiet zone around the
        // code differs.
        return createQRCodeBitmap(content, widthAndHeight, "UTF-8", "H", "0", Color.BLACK, Color.WHITE, null, null, 0F);
    }

    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int widthAndHeight, @ColorInt int foregroundColor, @ColorInt int backgroundColor) {
        return createQRCodeBitmap(content, widthAndHeight, "UTF-8", "H", "4", foregroundColor, backgroundColor, null, null, 0F);
    }

    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int widthAndHeight, @Nullable Bitmap logoBitmap, float logoPercent) {
        return createQRCodeBitmap(content, widthAndHeight, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, null, logoBitmap, logoPercent);
    }

    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int widthAndHeight, Bitmap backgroundBitmap) {
        return createQRCodeBitmap(content, widthAndHeight, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, backgroundBitmap, null, 0F);
    }

    /**
     * Null or empty hint strings are left out of the table, so ZXing falls back to its own
     * defaults for them.
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int widthAndHeight,
                                            @Nullable String characterSet, @Nullable String errorCorrectionLevel,
                                            @Nullable String margin, @ColorInt int foregroundColor,
                                            @ColorInt int backgroundColor, @Nullable Bitmap backgroundBitmap,
                                            @Nullable Bitmap logoBitmap, float logoPercent) {
        if (TextUtils.isEmpty(content)) {//文本为空
            return null;
        }
        if (widthAndHeight <= 0) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hsTable = new Hashtable<>();
            if (!TextUtils.isEmpty(characterSet)) hsTable.put(EncodeHintType.CHARACTER_SET, characterSet);// 文字转码格式
            if (!TextUtils.isEmpty(errorCorrectionLevel))
                hsTable.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);// 容错级别
            if (!TextUtils.isEmpty(margin)) hsTable.put(EncodeHintType.MARGIN, margin);// 边距
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hsTable);
            if (backgroundBitmap != null) {
                // Scaling the background to the output size keeps getPixel(x, y) in range for
                // every coordinate the loop visits.
                backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, widthAndHeight, widthAndHeight, false);
            }
            // Pixels are laid out row by row: with widthAndHeight 300, the pixel at x 5, y 2 lands
            // at index 2*300+5 = 605. This matches the stride of widthAndHeight given to
            // setPixels.
            int[] pixels = new int[widthAndHeight * widthAndHeight];
            for (int y = 0; y < widthAndHeight; y++) {
                for (int x = 0; x < widthAndHeight; x++) {
                    // A set bit is a dark module. It takes the background image's colour at that
                    // spot, or foregroundColor when there is no image; light modules always take
                    // backgroundColor.
                    if (bitMatrix.get(x, y)) {//有效区域
                        if (backgroundBitmap != null) {
                            pixels[y * widthAndHeight + x] = backgroundBitmap.getPixel(x, y);
                        } else {
                            pixels[y * widthAndHeight + x] = foregroundColor;
                        }
                    } else {//空白区域
                        pixels[y * widthAndHeight + x] = backgroundColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
            if (logoBitmap != null) {
                bitmap = addLogo(bitmap, logoBitmap, logoPercent);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws the logo centred on a copy of srcBitmap, scaled to cover percent of the code's width
     * and height. A percent outside 0 to 1 falls back to 0.2, and a percent of 0 shrinks the logo
     * to nothing.
     */
    @Nullable
    private static Bitmap addLogo(@Nullable Bitmap srcBitmap, @Nullable Bitmap logoBitmap, float percent) {
        if (srcBitmap == null) {
            return null;
        }
        if (logoBitmap == null) {
            return srcBitmap;
        }
        if (percent < 0F || percent > 1F) {
            percent = 0.2F;
        }
        int srcWidth = srcBitmap.getWidth(), srcHeight = srcBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth(), logoHeight = logoBitmap.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        // Scaling about the centre, then drawing the logo centred in unscaled coordinates, keeps
        // it centred. For example, with a 300-pixel code, a 100-pixel logo and 0.2, the factor is
        // 0.6; the logo is placed at 100 to 200 and ends up at 120 to 180, which is 60 pixels or
        // 20 percent.
        canvas.scale(srcWidth * percent / logoWidth, srcHeight * percent / logoHeight, srcWidth / 2, srcHeight / 2);
        canvas.drawBitmap(logoBitmap, srcWidth / 2 - logoWidth / 2, srcHeight / 2 - logoHeight / 2, null);
        return bitmap;
    }

}
