package com.zaltatro.common.player.minidesk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw the desktop lyric over other apps.
 */
public final class MiniDeskPermission {

    private MiniDeskPermission() {
    }

    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
