package com.dalvotix.client.live.util;

import android.os.Build;

/**
 * What the device offers the live room's screens.
 */
public class DeviceUtils {
    /** Immersive full screen (hidden navigation bar that stays hidden) came with Android 4.4. */
    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
