// Stands in for the short-video SDK's short-video media native library entry (loads its .so and keeps the context); no native library is present here, so init loads nothing.
package com.zaltatro.shortvideo.media;

import android.content.Context;

public class SVMediaEntry {

    public static void init(Context context) {
    }
}
