// Stands in for the short-video SDK's effect native library entry (loads its .so and keeps the context); no native library is present here, so init loads nothing.
package com.zaltatro.shortvideo.media;

import android.content.Context;

public class MediaEffectEntry {

    public static void init(Context context) {
    }
}
