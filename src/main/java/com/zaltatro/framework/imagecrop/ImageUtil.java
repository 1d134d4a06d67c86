/*
 * Two static helpers that share no state. toRoundBitmap cuts the centred square, scales it to the
 * requested size and paints it through a BitmapShader as a filled anti-aliased circle on a new
 * transparent bitmap. saveBitmap creates missing parent directories and compresses the bitmap into
 * the file, choosing the format from the extension.
 */
package com.zaltatro.framework.imagecrop;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：圆形头像、保存到文件
 */
public class ImageUtil {

    /**
     * 把图片居中裁成圆形，输出 size x size 像素；bitmap 为 null 或 size 不大于 0 时原样返回
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        // Example: a 300x200 bitmap gives side 200, cut from x offset 50.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // The scaling copy is skipped when the square already has the requested size.
        Bitmap scaled = side == size ? square : Bitmap.createScaledBitmap(square, size, size, true);
        // ARGB_8888 keeps alpha, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader maps the scaled bitmap one to one from the canvas origin, and a circle of
        // radius size/2 centred at (r, r) touches all four edges.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return output;
    }

    /**
     * 保存图片：路径以 .png 结尾时存 PNG，否则存质量 100 的 JPEG；失败返回 false
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if it fails, opening the stream throws and the
            // method returns false.
            parent.mkdirs();
        }
        // The extension test ignores case, so ".PNG" also saves as PNG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result of compress is passed back as is; PNG ignores the quality value.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
