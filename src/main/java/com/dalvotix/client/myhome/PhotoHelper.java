package com.dalvotix.client.myhome;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Checks and keeps a picture picked for a feedback reply. The copy is saved where the feedback
 * conversation looks for the image of a reply, under the reply id given.
 */
public class PhotoHelper {

    /** Whether the picture at uri can be read and decoded as an image. */
    public static boolean isValidImage(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (Exception e) {
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Copies the picture at uri into the reply image of replyId on a background thread, then sends
     * handler a message whose obj is replyId. Nothing is sent when the copy fails.
     */
    public static void saveImage(final Context context, final Uri uri, final String replyId, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                try {
                    File file = new File(com.umeng.fb.util.c_2.b(context, replyId));
                    file.getParentFile().mkdirs();
                    in = context.getContentResolver().openInputStream(uri);
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.flush();
                } catch (Exception e) {
                    return;
                } finally {
                    close(in);
                    close(out);
                }
                Message msg = handler.obtainMessage();
                msg.obj = replyId;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
