/*
 * Sets the status bar background color and switches its icons and text between dark and light.
 * From API level M the code first tries vendor dark-icon hooks chosen through RomUtils2, then sets
 * the standard light-status-bar flag; between LOLLIPOP and M it only paints the bar. The Activity
 * overloads resolve to the Window overload.
 */
package com.zaltatro.common.skin.compat;

import com.zaltatro.common.skin.FlymeStatusBar;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.framework.component.debug.KGLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * Does nothing below M; otherwise icons are dark unless night mode is on.
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(activity, statusColor, !NightModeUtils.isNightMode(activity));
        }
    }
    /**
     * Does nothing below M; otherwise icons are always dark.
     */
    public static void setStatusBarColor(Window window, @ColorInt int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(window, statusColor, true);
        }
    }
    /**
     * Activity 里可以调用该方法设置状态栏颜色
     * @param statusColor
     * @param fontDark 字体颜色是否深色
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int statusColor, boolean fontDark) {
        setStatusBarColor(activity.getWindow(), statusColor, fontDark);
    }

    /**
     * Fragment 里调用这个方法设置状态栏颜色
     * @param statusColor
     * @param fontDark 字体颜色是否深色
     */
    public static void setStatusBarColor(Window window, @ColorInt int statusColor, boolean fontDark) {
        KGLog.d("dddser","start:    ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The second family's helper runs only when the ROM is not the first family, or when
            // the first family's reflective call returns false; each isMiui or isFlyme check runs
            // getRomType again.
            if (!RomUtils2.isMiui() || !setMiuiDarkMode(window, fontDark)) {
                if (RomUtils2.isFlyme()) {
                    setFlymeDarkMode(window, fontDark);
                }
            }
            // Only the light-status-bar bit is changed, so the other visibility flags already on
            // the decor view are kept.
            int uiOption = window.getDecorView().getSystemUiVisibility();
            if (fontDark) {
                uiOption |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                uiOption &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(uiOption);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(statusColor);
            }
            if (fontDark) {
                // The first child of the content frame is asked to reapply window insets; an empty
                // frame is skipped.
                ViewGroup root = (ViewGroup) (window.findViewById(android.R.id.content));
                View contentChild = root.getChildAt(0);
                if (contentChild != null) {
                    // 为 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 的适配
                    ViewCompat.requestApplyInsets(contentChild);
                }
            }
            KGLog.d("dddser","end:    ");
        } else {
            // Below M, fontDark has no effect; the window must draw system bar backgrounds and
            // drop translucent status for the color to show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(statusColor);
            }
        }
    }

    public static boolean setMiuiDarkMode(Window window, boolean darkMode) {
        try {
            Class clazz = window.getClass();
            // Class.forName throws on builds without this class, so the method returns false.
            Class layoutParamsCls = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = 0;
            Field darkModeFlagField = layoutParamsCls.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = darkModeFlagField.getInt(layoutParamsCls);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; with the flag as mask, passing the flag sets
            // the dark bit and passing 0 clears it, leaving other extra flags unchanged.
            extraFlagField.invoke(window, darkMode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean setFlymeDarkMode(Window window, boolean darkMode) {
        try {
            // Any exception here becomes false, and the caller ignores the result.
            FlymeStatusBar.setStatusBarDarkIcon(window, darkMode);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
