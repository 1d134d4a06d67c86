/*
 * An Activity that does all its work in onCreate and then finishes, with no screen of its own.
 * decode reads the image behind the intent's data URI in two passes: bounds only, then a real
 * decode with a power-of-two sample size, so memory follows the requested output size. onCreate
 * cuts a centred region of the wanted aspect from the result, optionally scales it, and returns it
 * to the caller.
 */
package com.zaltatro.framework.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片：读入 intent 的 data 图片，按 aspectX:aspectY 居中裁剪，scale 为 true 时缩放到
 * outputX x outputY，以 action "inline-data"、extra "data"（Bitmap）返回；读不到图片时返回取消。
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        boolean scale = intent.getBooleanExtra("scale", true);
        // The larger output side is the sampling target; with no outputX or outputY it is 0, and
        // decode reads the image at full size.
        Bitmap source = uri == null ? null : decode(uri, Math.max(outputX, outputY));
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropW = width;
        int cropH = height;
        // Cropping needs both aspect values positive; otherwise the whole image is kept. Example:
        // 1000x600 with aspect 1:1 gives 1000*1 > 600*1, so cropW = 600 and the x offset is
        // (1000-600)/2 = 200.
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                cropW = height * aspectX / aspectY;
            } else {
                cropH = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropW) / 2, (height - cropH) / 2, cropW, cropH);
        // Scaling needs both output sides positive and does not keep the crop's aspect, so an
        // output ratio that differs from aspectX:aspectY stretches the image.
        if (scale && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        Intent result = new Intent("inline-data");
        result.putExtra("data", cropped);
        setResult(RESULT_OK, result);
        finish();
    }

    /** 按目标边长做采样读入，避免大图占用过多内存 */
    private Bitmap decode(Uri uri, int target) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            if (target > 0) {
                // Doubles the sample while both halved sides still reach the target. Example:
                // 4000x3000 with target 500 goes to 2 (2000, 1500), then 4 (1000, 750), and stops
                // there because 3000/8 = 375 is below 500.
                while (options.outWidth / (sample * 2) >= target && options.outHeight / (sample * 2) >= target) {
                    sample *= 2;
                }
            }
            // A fresh Options so inJustDecodeBounds from the first pass does not carry over, and
            // the stream is opened again because the bounds pass has read and closed the first
            // one.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
