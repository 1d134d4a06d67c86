package com.zaltatro.common.skin;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Dark status bar icons on Meizu's Flyme, which keeps the switch in its own window flag
 * (meizuFlags / MEIZU_FLAG_DARK_STATUS_BAR_ICON). Throws where the ROM lacks them.
 */
public final class FlymeStatusBar {

    private FlymeStatusBar() {
    }

    public static void setStatusBarDarkIcon(Window window, boolean dark) throws Exception {
        WindowManager.LayoutParams lp = window.getAttributes();
        Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
        darkFlag.setAccessible(true);
        meizuFlags.setAccessible(true);
        int bit = darkFlag.getInt(null);
        int value = meizuFlags.getInt(lp);
        value = dark ? (value | bit) : (value & ~bit);
        meizuFlags.setInt(lp, value);
        window.setAttributes(lp);
    }
}
