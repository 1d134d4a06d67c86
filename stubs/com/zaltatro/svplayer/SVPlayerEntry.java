// Stands in for the short-video player's native library entry (loads its .so, not served); no native library is present here, so init loads nothing.
package com.zaltatro.svplayer;

import android.content.Context;

public class SVPlayerEntry {

    public static void init(Context context) {
    }
}
