/*
 * Static hooks taking a Context, plus the UploadVideoInfo where a single upload is involved;
 * callers need no instance.
 */
package com.dalvotix.client.videorecord.upload;

import android.content.Context;

public class UploadVideoHelper {
    public static void onUploadChanged(Context context, UploadVideoInfo info) {
    }

    public static void onServiceStopped(Context context) {
    }

    public static void onUploadAdded(Context context, UploadVideoInfo info) {
    }

}
