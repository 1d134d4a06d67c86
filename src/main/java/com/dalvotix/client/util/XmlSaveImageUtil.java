/*
 * Captures what a view currently draws and writes it as a PNG in a .share folder under the app's
 * external cache directory, then returns that path. If external storage is not mounted, it shows a
 * toast and returns an empty string instead.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class XmlSaveImageUtil {

    public static String  saveImg(Context context, View view) {
        String imgSavePath = "";
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(context, "SD卡不存在!");
            return imgSavePath;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // File names have one-second resolution, so two saves within the same second get the same
        // name.
        String timestamp = sdf.format(System.currentTimeMillis());
        final String shareLogo = MyApplication.getContext().getExternalCacheDir() + File.separator + ".share";
        File shareLogoFolder = new File(shareLogo);
        shareLogoFolder.mkdirs();
        String shareLogoFileName = shareLogo + File.separator + timestamp + ".png";
        // The drawing cache is turned on only long enough to build the bitmap, then turned off
        // again straight after.
        view.setDrawingCacheEnabled(true);
        Bitmap mbitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ToolUtils.saveMyBitmap(shareLogoFileName,mbitmap);
        // The path is built before saving and is returned whatever saveMyBitmap does.
        imgSavePath = shareLogoFileName;
        return imgSavePath;
    }
}
