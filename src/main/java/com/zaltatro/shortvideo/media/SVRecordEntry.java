/*
 * Entry point for recording: keeps the given context in a static field and loads the native
 * libraries.
 */
package com.zaltatro.shortvideo.media;

import android.content.Context;

import com.zaltatro.shortvideo.media.api.record.utils.JniUtils;

/**
 * 描述 : 录制接口入口类
 */
public class SVRecordEntry {
    private static final String TAG = SVRecordEntry.class.getSimpleName();
    public static final boolean ENABLE_SENSE_TIME = false;
    public static final boolean ENABLE_STICKER = false;
    public static Context sAppContext = null;

    public static boolean init(Context context) {
        // Stored before loading, even if loading fails.
        sAppContext = context;
        return JniUtils.loadLibrarys();
    }
}
