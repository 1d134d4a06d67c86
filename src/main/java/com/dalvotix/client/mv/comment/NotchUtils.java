/*
 * Static helpers for detecting a screen cutout, plus one play-URL builder. hasNotch runs
 * vendor-specific probes in a fixed order, mostly by reflection against classes that exist only on
 * some system builds. It returns on the first positive answer, and only a positive from the first
 * probe also adds extra window flags. When no vendor probe reports a cutout, it falls back to the
 * platform DisplayCutout on API 28 and up. The reflective probes catch their own failures and
 * report false or 0 instead of throwing.
 */
package com.dalvotix.client.mv.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchUtils {
    /**
     * 拼接播放地址
     */
    public static String buildMvPlayUrl(String mvId){
        // mvId is appended unencoded; "42" gives BASE_URL followed by
        // "mv/play?mvId=42&type=1&level=1".
        return AppConfig.BASE_URL + "mv/play?mvId=" + mvId + "&type=1&level=1";
    }


    /**
     * 判断是否是刘海屏
     * 若查询不到则返回false
     */
    public static boolean hasNotch(Activity activity) {
        // Order matters: the first probe gates addExtraNotchFlag, and the later probes
        // short-circuit on true.
        boolean result = false;
        //小米的判断
        if (getMiuiNotchFlag(activity) == 1) {
            result = true;
        }

        if (result) {
            addExtraNotchFlag(activity);
            return result;
        }
        //华为的判断
        result = hasHuaweiNotch(activity);
        if (result) {
            return result;
        }
        //OPPO的判断
        result = hasOppoNotch(activity);
        if (result) {
            return result;
        }
        //VIVO的判断
        result = hasVivoNotch(activity);
        if (result) {
            return result;
        }

        //28的判断
        DisplayCutout displayCutout = getDisplayCutout(activity);
        if (displayCutout != null) {
            result = true;
        }


        return result;
    }

    /**
     * 额外的一些关于刘海屏的属性处理
     */
    public static void addExtraNotchFlag(Activity activity) {
        // 通过反射为窗口添加刘海屏相关的额外标志
        try {
            // Looked up by reflection because the method is not in the public Window API; where it
            // is missing, the exception is printed and ignored.
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            method.invoke(activity.getWindow(),
                    0x00000400 | 0x00000200 | 0x00000100);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取DisplayCutout，没有则返回null
     * 只支持api 28及以上版本
     */
    public static DisplayCutout getDisplayCutout(Activity activity) {
        DisplayCutout displayCutout = null;
        View rootView = activity.getWindow().getDecorView();
        // DisplayCutout exists only from API 28, so older builds always get null.
        if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = rootView.getRootWindowInsets();
            if (windowInsets != null) {
                displayCutout = windowInsets.getDisplayCutout();
            }
        }
        return displayCutout;
    }

    /**
     * 获取小米手机刘海屏Flag，调用反射
     * 返回0表示没有刘海屏
     * 返回1表示有刘海屏
     */
    public static int getMiuiNotchFlag(Activity activity) {
        int result = 0;
        // Other manufacturers get 0 without reflection; the property is read with default 0, so an
        // absent property also means no cutout.
        if (isXiaomiDevice()) {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                @SuppressLint("PrivateApi") Class<?> SystemProperties = classLoader.loadClass(
                        "android.os.SystemProperties");
                Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
                result = (Integer) getInt.invoke(SystemProperties, "ro.miui.notch", 0);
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

    /**
     * 判断是否是小米手机
     */
    public static boolean isXiaomiDevice() {
        // Exact, case-sensitive match of Build.MANUFACTURER against a fixed string.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }


    public static boolean hasHuaweiNotch(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            @SuppressLint("PrivateApi") Class<?> HwNotchSizeUtil = classLoader.loadClass(
                    "com.huawei.android.util.HwNotchSizeUtil");
            @SuppressLint("PrivateApi") Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Invoked statically, so the class object passed as receiver is ignored; the return in
            // finally yields false after any exception.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            KGLog.e("hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            KGLog.e("hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            KGLog.e("hasNotchAtHuawei Exception");
        } finally {
            return ret;
        }
    }


    public static boolean hasVivoNotch(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            @SuppressLint("PrivateApi") Class<?> ftFeature = classLoader.loadClass(
                    "android.util.FtFeature");
            @SuppressLint("PrivateApi") Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // Same static-invoke pattern; any failure leaves ret false.
            ret = (boolean) method.invoke(ftFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            KGLog.e("hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            KGLog.e("hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            KGLog.e("hasNotchAtVivo Exception");
        } finally {
            return ret;
        }

    }

    public static boolean hasOppoNotch(Activity activity) {
        // Uses a PackageManager feature flag, needs no reflection and has no catch.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
