// Stands in for the short-video SDK's effect engine (not served): its log, written to logcat.
package com.zaltatro.shortvideo.media.effect.log;

import android.util.Log;

public class MediaEffectLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
