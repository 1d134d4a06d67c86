/*
 * Gathers device facts for reports: OS string, model, root checks, memory, foreground and screen
 * state, and two identifiers. getImei walks a fallback chain of telephony, Wi-Fi, a preferences
 * cache and the Android ID, tags the source with a material number and can memoize the result in a
 * static field. getMid walks a similar chain, hashes the chosen value into a decimal string with
 * toDecimalString and saves it in MidPreferences, so once stored it is returned unchanged by later
 * calls.
 */
package com.zaltatro.apmlib.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.zaltatro.framework.component.utils.SystemInfoUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Strips the dots from the release string, so release "9.0" gives "Android90" and "10" gives
     * "Android10".
     */
    public static String getOsVersion() {
        return "Android" + Build.VERSION.RELEASE.replace(".", "");
    }

    public static String getDeviceModel() {
        return com.zaltatro.android.qmethod.pandoraex.c.e.c();
    }

    public static String getDeviceId(final Context context) {
        return getMid(context);
    }

    /**
     * True if an executable su file is found either in a fixed list of system folders or in any
     * folder listed in the PATH variable.
     */
    public static boolean isRooted() {
        return hasSuBinary() || hasSuInPath();
    }

    private static boolean hasSuBinary() {
        final String[] paths = new String[]{
                "/system/bin/",
                "/system/xbin/",
                "/system/sbin/",
                "/sbin/",
                "/vendor/bin/"
        };

        // Any exception while probing, such as a SecurityException from the file checks, counts as
        // not found instead of propagating.
        try {
            for (String path : paths) {
                File f = new File(path + "su");
                if (f.exists() && f.canExecute()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    private static boolean hasSuInPath() {
        final List<String> paths = Arrays.asList(System.getenv("PATH").split(":"));

        try {
            for (int i = 0; i < paths.size(); i++) {
                File f = new File(paths.get(i), "su");
                System.out.println("f.getAbsolutePath():" + f.getAbsolutePath());
                if (f.exists() && f.canExecute()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Holds an identifier with its origin: fromFileCache marks a value read from preferences, and
     * material tags the source (1 telephony, 2 Wi-Fi, 3 plain cached string, 4 Android ID); the
     * JSON form is what getImei stores under key_rich_imei.
     */
    public static class ImeiInfo {
        /**
         * Set by getImei only when cacheEnabled is true; later cached calls then return it without
         * reading any source again for the life of the process.
         */
        private static ImeiInfo cachedInstance = null;

        public final String content;
        public final boolean fromFileCache;
        public final int material;

        private ImeiInfo(String c, boolean fromCache, int m) {
            content = c;
            fromFileCache = fromCache;
            material = m;
        }

        public String toString() {
            return toJson();
        }

        public String toJson() {
            final JSONObject object = new JSONObject();
            try {
                object.put("content", content);
                object.put("fromFileCache", fromFileCache);
                object.put("material", material);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object.toString();
        }

        /**
         * Returns null when the text is not a JSON object with all three keys, including the empty
         * default getImei passes when nothing is stored; getImei uses that null to fall back to
         * the plain auto_save_imei string.
         */
        public static ImeiInfo fromJson(String json) {
            try {
                final JSONObject object = new JSONObject(json);
                return new ImeiInfo(object.getString("content"),
                        object.getBoolean("fromFileCache"),
                        object.getInt("material"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 若轻易不能强制获取时，才使用androidid.
     */
    public static ImeiInfo getImei(final Context context, boolean cacheEnabled) {
        // A memoized value is returned even if it came from a weaker source; with cacheEnabled
        // false the chain runs again and the static field is left alone.
        if (cacheEnabled && null != ImeiInfo.cachedInstance) {
            return ImeiInfo.cachedInstance;
        }

        String imei = "";
        boolean fromCache = false;
        /*读取imei 标记位数 1*/
        int material = 0;
        // Telephony and Wi-Fi are tried only on API 28 (P) or lower with READ_PHONE_STATE granted;
        // otherwise the chain starts at the preferences cache.
        boolean realTime = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && hasPhoneStatePermission(context);
        if (realTime) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = com.zaltatro.android.qmethod.pandoraex.c.e.a(tm);
                    material = 1;
                }
            } catch (Exception e) {
            }
        }
        /*wifi  标记位数 2 */
        if (TextUtils.isEmpty(imei) && realTime) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().
                        getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    if (wifiInfo != null) {
                        imei = com.zaltatro.android.qmethod.pandoraex.c.h.a(wifiInfo);
                        material = 2;
                    }
                }
            } catch (Exception e) {
            }
        }
        /*读缓存 标记位数 3*/
        if (TextUtils.isEmpty(imei)) {
            // The JSON record keeps its stored material, so a value first read from telephony
            // comes back as material 1 with fromCache true.
            ImeiInfo info = ImeiInfo.fromJson(AppCommonPref.getInstance().
                    getString("key_rich_imei", ""));
            if (null != info) {
                imei = info.content;
                material = info.material;
            } else {
                // Used when no valid JSON record exists; it is tagged 3 even if empty, in which
                // case the Android ID step below replaces it.
                imei = AppCommonPref.getInstance().getString("auto_save_imei", "");
                material = 3;
            }
            fromCache = true;
        }
        /*AndroidId 标记位数 4*/
        if (TextUtils.isEmpty(imei)) {
            // Last resort; fromCache is reset because this value is read live, not from
            // preferences.
            imei = getAndroidId(context);
            material = 4;
            fromCache = false;
        }
        ImeiInfo result = new ImeiInfo(imei, fromCache, material);
        if (cacheEnabled) {
            ImeiInfo.cachedInstance = result;
        }
        // Only a live telephony value is persisted, so values from Wi-Fi, the Android ID or the
        // cache itself never overwrite the stored pair.
        if (result.material == 1 && !result.fromFileCache) {
            AppCommonPref.getInstance().putString("auto_save_imei", imei);
            AppCommonPref.getInstance().putString("key_rich_imei", result.toJson());
        }
        if (KGLog.isDebug()) {
            KGLog.d("getIMEI =: " + result.toJson());
        }
        return result;
    }

    public static String getAndroidId(Context context) {
        return SystemInfoUtil.getAndroidId(context);
    }

    private static boolean hasPhoneStatePermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getMid(Context context) {
        boolean realTime = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && hasPhoneStatePermission(context);

        // A stored mid short-circuits everything, so the identifier stays the same across calls
        // and restarts until the MidPreferences file is cleared.
        String mid = loadMid(context);
        if (!TextUtils.isEmpty(mid)) {
            return mid;
        }
        String data = "";

        if (realTime) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    data = com.zaltatro.android.qmethod.pandoraex.c.e.a(tm);
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        if (TextUtils.isEmpty(data)) {
            if (realTime) {
                try {
                    // This asks the given context rather than the application context; a null
                    // manager throws inside the try and leaves data empty.
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = null;

                    wifiInfo = wm.getConnectionInfo();


                    if (wifiInfo != null) {
                        String macAddress = com.zaltatro.android.qmethod.pandoraex.c.h.a(wifiInfo);
                        data = macAddress;
                    }

                    if (data == null) {
                        data = "";
                    }
                } catch (Exception e) {

                }
            }
        }

        if (data == null) {
            data = "";
        }

        if (TextUtils.isEmpty(data)) {
            data = getAndroidId(context);
        }


        // The stored value is the decimal hash, not the raw source, and a later loadMid returns it
        // as is.
        data = toDecimalString(data);
        saveMid(context, data);
        return data;
    }

    public static boolean isEnabled(Context context) {
        return true;
    }

    /**
     * Finds this app's process by package name and counts it as foreground for any importance
     * other than IMPORTANCE_BACKGROUND, so visible and service levels also count; returns false if
     * no process matches or the list is null.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null ? pm.isScreenOn() : false;
    }

    /**
     * Returns megabytes as a string: on API 16 and up from MemoryInfo.totalMem in bytes, e.g.
     * 4294967296 / 1024 / 1024 = "4096"; older releases read /proc/meminfo instead.
     */
    public static String getTotalMemory(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            return String.valueOf(memoryInfo.totalMem / 1024 / 1024);
        } else {
            return "" + readTotalMemoryFromProc();
        }
    }

    /**
     * The first line of /proc/meminfo is MemTotal in kB, e.g. "MemTotal: 3882620 kB" splits into
     * fields[1] = 3882620, and 3882620 / 1024 = 3791 MB; on an IOException the result is 0.
     */
    public static long readTotalMemoryFromProc() {
        long totalMemory = 0;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 8192);
            String line = bufferedReader.readLine();
            if (line != null) {
                String[] fields = line.split("\\s+");
                totalMemory = Integer.valueOf(fields[1]).intValue();
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed again here so they are released even when reading throws;
            // closing an already closed reader has no effect.
            closeQuietly(fileReader);
            closeQuietly(bufferedReader);
        }
        return totalMemory / 1024;
    }

    public static String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return String.valueOf(memoryInfo.availMem / 1024 / 1024);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null)
            try {
                closeable.close();
            } catch (Throwable localThrowable) {
            }
    }

    /**
     * Hashes the input with HexDigest and reads each character of the digest as one hex digit,
     * summing digit times 16 to the power of its position from the right; e.g. a digest "1a" gives
     * 1*16 + 10 = "26". A character that is not a hex digit, or any other exception, yields "0".
     */
    public static String toDecimalString(String value) {
        try {
            BigInteger bi = new BigInteger("0");
            BigInteger ts = new BigInteger("16");
            HexDigest f = new HexDigest();
            String h = f.digest(value);

            int len = h.length();
            for (int i = 0; i < len; i++) {
                bi = bi.add(new BigInteger("" + h.charAt(i), 16)
                        .multiply(ts.pow(len - 1 - i)));
            }
            return bi.toString();
        } catch (Exception e) {
            return "0";
        }
    }

    private static SharedPreferences getMidPreferences(Context context) {
        return context.getSharedPreferences("MidPreferences", Context.MODE_PRIVATE);
    }

    private static void saveMid(Context context, String data) {
        // commit writes synchronously, so the stored mid is on disk before getMid returns.
        getMidPreferences(context).edit().putString("KEY_MID", data).commit();
    }

    private static String loadMid(Context context) {
        return getMidPreferences(context).getString("KEY_MID", "");
    }

    public static Object getExtraInfo(Context c) {
        return null;
    }
}
