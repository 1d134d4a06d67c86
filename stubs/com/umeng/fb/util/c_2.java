// Stands in for the Umeng feedback SDK's reply-image path helper (com.umeng.fb.util, obfuscated name, not served by Maven Central): where the image of an image reply is kept on this device.
package com.umeng.fb.util;

import android.content.Context;

import java.io.File;

public class c_2 {
    /** The file of the image saved for the reply with this id. */
    public static String b(Context context, String replyId) {
        File dir = new File(context.getFilesDir(), "umeng_fb_images");
        return new File(dir, replyId).getAbsolutePath();
    }
}
