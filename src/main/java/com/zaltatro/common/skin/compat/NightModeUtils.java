/*
 * Reads the night bit of the context's current resource configuration and exposes it as a boolean
 * or as an int flag.
 */
package com.zaltatro.common.skin.compat;

import android.content.Context;
import android.content.res.Configuration;

public class NightModeUtils {
    public static boolean isNightMode(Context context) {
        switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
        }
        // Any other masked value, such as the undefined state, counts as not night.
        return false;
    }

    public static int getNightModeFlag(Context context) {
        return isNightMode(context) ? 2 : 0;
    }
}
