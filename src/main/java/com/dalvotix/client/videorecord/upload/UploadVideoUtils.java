package com.dalvotix.client.videorecord.upload;

import android.content.Context;

/**
 * Static hooks that take a context and, for two of them, an upload record; every body is empty, so
 * the service's cleanUp call does nothing.
 */
public class UploadVideoUtils {

    public static void onUploadStarted(Context context, UploadVideoInfo info) {

    }

    public static void onUploadFinished(Context context, UploadVideoInfo info) {

    }

    public static void cleanUp(Context context) {

    }
}
