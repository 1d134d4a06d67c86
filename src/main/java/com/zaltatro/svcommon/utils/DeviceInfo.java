/*
 * Builds device identifiers from an ordered chain of fallbacks, and also reports app, screen and
 * foreground details. resolveDeviceInfo and resolveImei try values taken from the TelephonyManager
 * and the Wi-Fi connection info, then strings stored in preferences, then a hashed Android ID, and
 * can memoize the result in static fields. getDeviceKey builds on resolveImei. DeviceIdResult
 * records which source won and round-trips through JSON, so that choice survives a restart. Most
 * methods take their Context from SvEnvInnerManager, which must be set up before they run.
 */
package com.zaltatro.svcommon.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.common.permission.PermissionChecker;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Returns true only when the top activity of the single most recent task has exactly className
     * as its class name; a null context or an empty name gives false.
     */
    public static boolean isForeground(Context context, String className) {
        if ((context == null) || (TextUtils.isEmpty(className))) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if ((runningTasks != null) && (runningTasks.size() > 0)) {
            ComponentName topActivity = runningTasks.get(0).topActivity;
            KGSvLog.d("isForeground", "className:" + className);
            KGSvLog.d("isForeground", topActivity.getClassName());
            if (className.equals(topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception during the lookup yields 1, so callers always get a number.
     */
    public static int getVersionCode(Context context) {
        try {
            String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * If the lookup throws NameNotFoundException, the result is an empty string rather than the
     * context's own name.
     */
    public static String getAppPackageName(Context context) {
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            KGSvLog.d("name", "getVersionName: name=" + packageInfo.packageName);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }


    /**
     * Memoized results of resolveImei and getDeviceKey; once set, they are kept for the life of
     * the process.
     */
    private static String sCachedImei;
    private static String sCachedDeviceKey;


    public static String getDeviceInfo() {
        return resolveDeviceInfo(true).content;
    }

    /**
     * material records the winning source: 1 for the TelephonyManager, 2 for Wi-Fi info, the saved
     * material or 3 for preferences, and 4 for the hashed Android ID. Each later step runs only
     * while deviceInfo is still empty. With useCache true, the first result is reused for the rest
     * of the process; false recomputes and leaves any cached result in place.
     */
    public static DeviceIdResult resolveDeviceInfo(boolean useCache) {
        if (useCache) {
            if (DeviceIdResult.sCached != null) {
                return DeviceIdResult.sCached;
            }
        }
        String deviceInfo = "";
        boolean fromFileCache = false;
        int material = 0;
        // API 28 and lower count as legacy; the two hardware sources are tried only there, and
        // only when READ_PHONE_STATE is granted.
        boolean isLegacy = Build.VERSION.SDK_INT <= 28;
        boolean isRead = PermissionChecker.hasPermissions(SvEnvInnerManager.getInstance().getContext(), Manifest.permission.READ_PHONE_STATE);
        if (isLegacy && isRead) {
            //android 10以下读取IMEI
            try {
                TelephonyManager man = (TelephonyManager) SvEnvInnerManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (man != null) {
                    deviceInfo = com.zaltatro.android.qmethod.pandoraex.c.e.a(man);
                    material = 1;
                }
            } catch (Exception ignored) {

            }
        }
        //读取不到IMEI时读取wifi物理地址
        if (TextUtils.isEmpty(deviceInfo) && isLegacy && isRead) {
            try {
                WifiManager wfm = (WifiManager) SvEnvInnerManager.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
                if (wfm != null) {
                    WifiInfo info = wfm.getConnectionInfo();
                    if (info != null) {
                        deviceInfo = com.zaltatro.android.qmethod.pandoraex.c.h.a(info);
                        material = 2;
                    }
                }
            } catch (Exception ignored) {

            }
        }
        //从本地缓存读取
        if (TextUtils.isEmpty(deviceInfo)) {
            // A parsable JSON record wins over the plain string. Otherwise the plain key is read
            // with material 3, and it may still be empty.
            DeviceIdResult result = DeviceIdResult.fromJson(PreferenceStore.getRichImei());
            if (result != null) {
                deviceInfo = result.content;
                material = result.material;
            } else {
                deviceInfo = PreferenceStore.getAutoSaveImei();
                material = 3;
            }

            KGSvLog.d("testuser", "getIMEI2=: " + deviceInfo);

            // Set even when the restored value is empty; the Android ID step below resets it.
            fromFileCache = true;
        }
        //获取androidid
        if (TextUtils.isEmpty(deviceInfo)) {
            // Always non-empty, because deriveAndroidId hashes either the system value or a random
            // one.
            deviceInfo = getAndroidId();
            material = 4;
            fromFileCache = false;
        }
        DeviceIdResult result = new DeviceIdResult(deviceInfo, fromFileCache, material);

        if (useCache) {
            DeviceIdResult.sCached = result;
        }

        // Only fresh telephony results are saved, both as a plain string and as a JSON record. A
        // value restored from preferences is never written back.
        if (material == 1 && !fromFileCache) {
            PreferenceStore.setAutoSaveImei(deviceInfo);
            PreferenceStore.setRichImei(result.toJson());
        }

        return result;

    }


    /**
     * A null value, one specific fixed value, or one shorter than 15 characters is replaced by 64
     * random bits in hex, so on such devices each uncached call gives a different ID.
     */
    private static String deriveAndroidId(Context context) {
        String androidId = com.zaltatro.android.qmethod.pandoraex.c.e.a(context.getContentResolver(), "android_id");
        // 无效的androidid时随机生成
        if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
            SecureRandom random = new SecureRandom();
            BigInteger bigInteger = new BigInteger(64, random);
            androidId = bigInteger.toString(16);
        }
        return md5(androidId);
    }

    /**
     * BigInteger drops leading zeros, so the loop pads back to 32 hex digits; a digest whose first
     * byte is 0x0a gives 31 digits and becomes 32. Null or empty input comes back unchanged, and
     * so does any input when MD5 is unavailable.
     */
    public static String md5(String str) {
        MessageDigest messageDigest = null;
        String result = str;
        try {
            if (str != null && !"".equals(str)) {
                messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(str.getBytes());
                result = new BigInteger(1, messageDigest.digest()).toString(16);
                while (result.length() < 32) {
                    result = "0" + result;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getAndroidId() {
        return deriveAndroidId(SvEnvInnerManager.getInstance().getContext());
    }

    /**
     * The key is cached only while READ_PHONE_STATE is granted; without it, the key is rebuilt on
     * every call, so a later grant is picked up.
     */
    public static String getDeviceKey() {
        if (sCachedDeviceKey == null) {
            if (!PermissionChecker.hasPermissions(SvEnvInnerManager.getInstance().getContext(), Manifest.permission.READ_PHONE_STATE)) {
                return buildDeviceKey(SvEnvInnerManager.getInstance().getContext());
            }
            sCachedDeviceKey = buildDeviceKey(SvEnvInnerManager.getInstance().getContext());
        }

        return sCachedDeviceKey;
    }

    /**
     * On API 29 and up the key is getImei's value alone; below that it is that value + "$" + the
     * Wi-Fi string, for example id + "$" + "" when there is no Wi-Fi info.
     */
    public static String buildDeviceKey(Context context) {
        String imei = getImei();
        String wifiMac = null;
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            return imei;
        }

        wifiMac = getWifiMac(context);

        return imei + "$" + wifiMac;
    }

    public static String getImei() {
        return resolveImei(PermissionChecker.hasPermissions(SvEnvInnerManager.getInstance().getContext(), Manifest.permission.READ_PHONE_STATE));
    }

    /**
     * The TelephonyManager is asked on every API level, but only SecurityException is caught
     * there. On legacy levels its result is saved under auto_save_imei, even when empty, and Wi-Fi
     * info is tried if it is empty. On newer levels the saved auto_save_imei value replaces
     * whatever was read, and an empty result falls back to the hashed Android ID.
     */
    public static String resolveImei(boolean useCache) {
        if (useCache) {
            if (sCachedImei != null) {
                return sCachedImei;
            }
        }
        String deviceInfo = "";
        boolean isLegacy = Build.VERSION.SDK_INT <= 28;
        Context context = SvEnvInnerManager.getInstance().getContext();
        try {
            TelephonyManager man = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (man != null) {
                deviceInfo = com.zaltatro.android.qmethod.pandoraex.c.e.a(man);
                if (isLegacy) {
                    SharedPreferencesUtil.putValue(context, "auto_save_imei", deviceInfo);

                    KGSvLog.d("testuser", "getIMEI1=: " + deviceInfo);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(deviceInfo) && isLegacy) {
            try {
                WifiManager wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wfm != null) {
                    WifiInfo info = wfm.getConnectionInfo();
                    if (info != null) {
                        deviceInfo = com.zaltatro.android.qmethod.pandoraex.c.h.a(info);
                    }
                }
            } catch (Exception ignored) {

            }
        }

        if (!isLegacy) {
            deviceInfo = (String) SharedPreferencesUtil.getValue(context, "auto_save_imei", "");

            KGSvLog.d("testuser", "getIMEI2=: " + deviceInfo);
        }

        if (TextUtils.isEmpty(deviceInfo)) {
            deviceInfo = getAndroidId();
        }
        if (useCache) {
            sCachedImei = deviceInfo;
        }
        return deviceInfo;
    }

    /**
     * Returns "" instead of null when the service or its connection info is missing or any call
     * throws.
     */
    public static String getWifiMac(Context context) {
        String result = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                result = com.zaltatro.android.qmethod.pandoraex.c.h.a(wifiInfo);
            }
        } catch (Exception e) {

        }
        return result == null ? "" : result;
    }

    public static int getScreenHeight() {
        return SvEnvInnerManager.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return SvEnvInnerManager.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.
     */
    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 透明状态栏
     */
    public static void makeStatusBarTransparent(Activity activity) {
        // API 21 and up lays content behind a transparent status bar. API 19 and 20 OR the
        // translucent-status flag into the existing flags so the others are kept. Lower levels are
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
            window.setAttributes(layoutParams);
        }
    }

    public static void setFitsSystemWindows(Activity activity, boolean isFit) {
        if (Build.VERSION.SDK_INT >= 19) {
            ViewGroup v = (android.view.ViewGroup) (activity.findViewById(android.R.id.content));
            if (v.getChildCount() > 0) {
                ViewGroup root = (ViewGroup) v.getChildAt(0);
                if (root != null) {
                    root.setFitsSystemWindows(isFit);
                }
            }
        }
    }


    /**
     * sCached holds the process-wide result that resolveDeviceInfo(true) returns.
     */
    public static class DeviceIdResult {
        private static DeviceIdResult sCached;
        public final String content;
        public final boolean fromFileCache;
        public final int material;

        private DeviceIdResult(String content, boolean fromFileCache, int material) {
            this.content = content;
            this.fromFileCache = fromFileCache;
            this.material = material;
        }

        @Override
        public String toString() {
            return toJson();
        }

        /**
         * Stored under key_rich_imei; fromJson reads back the same three keys.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("content", content);
                json.put("fromFileCache", fromFileCache);
                json.put("material", material);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        /**
         * Returns null after printing the trace if parsing fails or any key is missing, so callers
         * must check.
         */
        public static DeviceIdResult fromJson(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return new DeviceIdResult(
                        jsonObject.getString("content"),
                        jsonObject.getBoolean("fromFileCache"),
                        jsonObject.getInt("material")
                );

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
