/*
 * Detects a screen notch or cutout by querying several manufacturer-specific system APIs through
 * reflection, and on API 28 or later the platform DisplayCutout. hasNotch joins the checks with
 * short-circuit ||, so each later check runs only while the earlier ones report false. A positive
 * getMiuiNotch result also sets extra window flags on the Activity as a side effect. Every
 * reflective lookup catches its own failures and reports no notch, so execution falls through to
 * the next check. The file also holds a URL builder for MV playback.
 */
package com.dalvotix.client.mv.support;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchUtils {
    /**
     * getMiuiNotch is evaluated first and on every call, and its flag side effect happens before
     * the remaining checks.
     */
    public static boolean hasNotch(Activity activity) {
        boolean miuiNotch = getMiuiNotch(activity) == 1;
        if (miuiNotch) {
            addExtraWindowFlags(activity);
        }
        return miuiNotch || hasHuaweiNotch(activity) ||
                getOppoNotch(activity) || hasVivoNotch(activity) ||
                getDisplayCutout(activity) != null;
    }

    public static DisplayCutout getDisplayCutout(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (decorView == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= 28) {
            // getRootWindowInsets is null while the decor view is not attached, so an early call
            // reports no cutout.
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                return windowInsets.getDisplayCutout();
            }
        }
        return null;
    }

    public static boolean getOppoNotch(Activity activity) {
        // Returns false on devices that do not declare this feature name.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    /**
     * Reads an integer system property through the hidden SystemProperties.getInt, with a default
     * of 0. hasNotch counts only 1 as a notch. Non-matching manufacturers and any reflection
     * failure return 0.
     */
    public static int getMiuiNotch(Activity activity) {
        int result = 0;
        if (isXiaomiDevice()) {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("getInt", String.class, int.class);
                result = (Integer) get.invoke(SystemProperties, "ro.miui.notch", 0);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isXiaomiDevice() {
        // An exact, case-sensitive match against Build.MANUFACTURER.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean hasHuaweiNotch(Activity activity) {
        boolean result;
        // The outer catch of Throwable also absorbs errors that the inner catch of Exception lets
        // through, so every failure ends in false.
        try {
            try {
                ClassLoader cl = activity.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get2 = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                result = (Boolean) get2.invoke(HwNotchSizeUtil);
                return result;
            } catch (ClassNotFoundException e) {
                KGLog.e("hasNotchAtHuawei ClassNotFoundException");
                return false;
            } catch (NoSuchMethodException e) {
                KGLog.e("hasNotchAtHuawei NoSuchMethodException");
                return false;
            } catch (Exception e) {
                KGLog.e("hasNotchAtHuawei Exception");
                return false;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    public static boolean hasVivoNotch(Activity activity) {
        boolean result;
        try {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                Class FtFeature = classLoader.loadClass("android.util.FtFeature");
                Method method = FtFeature.getMethod("isFeatureSupport", int.class);
                // The int argument is passed through unchanged. A missing class or method, or any
                // thrown error, yields false.
                result = (Boolean) method.invoke(FtFeature, 0x00000020);
                return result;
            } catch (ClassNotFoundException e) {
                KGLog.e("hasNotchAtVivo ClassNotFoundException");
                return false;
            } catch (NoSuchMethodException e) {
                KGLog.e("hasNotchAtVivo NoSuchMethodException");
                return false;
            } catch (Exception e) {
                KGLog.e("hasNotchAtVivo Exception");
                return false;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    public static String buildMvPlayUrl(String mvId) {
        // mvId is inserted as given. For example, "42" yields apiBaseUrl +
        // "mv/play?mvId=42&type=1&level=1".
        return ApiUrls.apiBaseUrl + "mv/play?mvId=" + mvId + "&type=1&level=1";
    }

    public static void addExtraWindowFlags(Activity activity) {
        try {
            // Window.addExtraFlags is looked up by reflection. Where it does not exist, the
            // exception is printed and the window is unchanged.
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            method.invoke(activity.getWindow(), 1792);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
