// Stands in for the short-video SDK's JNI loader (not served): the recorder's native libraries are not shipped here, so loading reports false.
package com.zaltatro.shortvideo.media.api.record.utils;

public class JniUtils {
    public static boolean loadLibrarys() {
        return false;
    }
}
