// Stands in for the short-video SDK's base media native library entry (loads its .so and keeps the context); no native library is present here, so init loads nothing.
package com.zaltatro.shortvideo.media;

import android.content.Context;

public class MediaBaseEntry {

    public static void init(Context context) {
    }
}
