// Stands in for the cut page's background loader of a decoded audio file; it loads nothing here.
package com.zaltatro.svedit.backgroundmusic.cutmusic.sound;

import android.content.Context;

public class SoundFileLoader {

    public SoundFileLoader(Context context, String path, boolean cache) {
    }
}
