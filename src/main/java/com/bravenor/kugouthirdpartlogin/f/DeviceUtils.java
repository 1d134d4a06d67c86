/*
 * Device helpers for network availability, a hex string from address bytes, the phone identifier
 * when READ_PHONE_STATE is granted, and a combined device ID cached in a static field. getDeviceId
 * calls getDeviceIdOrZero, which calls getImei, then appends getMacAddress. Each step falls back
 * to "0" or "" on failure instead of throwing.
 */
package com.bravenor.kugouthirdpartlogin.f;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceUtils {

    /**
     * Set by the first getDeviceId call that produces a value; later calls return it without using
     * the context, so that value holds for the rest of the process.
     */
    private static String cachedDeviceId;

    /**
     * 检查网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        boolean isNetworkAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                // Reflects whether the active network is available, not whether any host is
                // reachable; with no active network the result stays false.
                isNetworkAvailable = ni.isAvailable();
            }
        }
        return isNetworkAvailable;
    }

    public static String getMacAddress(Context context, boolean colons) {
        try {

            String macBytes = "";
            // Walks the returned elements in order and stops at the first one that yields a
            // non-empty byte array; if none does, or anything throws, the result is "".
            Enumeration<NetworkInterface> interfaces = com.zaltatro.android.qmethod.pandoraex.c.h.a();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iF = interfaces.nextElement();
                byte[] addrBytes = com.zaltatro.android.qmethod.pandoraex.c.h.a(iF);
                if (addrBytes == null || addrBytes.length <= 0) {
                    continue;
                }
                macBytes = bytesToHex(addrBytes, colons);
                break;
            }

            return macBytes;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Each byte becomes unpadded lower-case hex, with a hyphen between bytes when isHex is true,
     * e.g. {0x0A, 0xFF} gives "a-ff", or "aff" when false.
     */
    private static String bytesToHex(byte[] bytes, boolean isHex) {
        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int item = bytes[i];
            // Java bytes are signed, so -1 becomes 255 here before formatting.
            if (item < 0) {
                item += 256;
            }
            buff.append(Integer.toHexString(item));
            if (isHex && i != bytes.length - 1) {
                buff.append("-");
            }
        }
        return buff.toString();
    }

    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(cachedDeviceId))
            return cachedDeviceId;

        String imei;
        // A null context gives "0" without calling getDeviceIdOrZero, and that method never
        // returns an empty string.
        if ((null == context) || (0 == (imei = getDeviceIdOrZero(context)).length())) {
            imei = "0";
        }
        // The format is the identifier, "$", then unseparated hex, e.g. "0$" followed by the hex
        // when no identifier can be read; getMacAddress ignores its context, so a null context
        // still gets the address part.
        cachedDeviceId = imei + "$" + getMacAddress(context, false);

        return cachedDeviceId;
    }

    public static String getDeviceIdOrZero(Context context) {
        if (null == context)
            return "0";
        String imei = null;
        return TextUtils.isEmpty(imei = getImei(context)) ? "0" : imei;
    }

    public static String getImei(Context context) {
        if (null == context)
            return "";
        String imei = "";
        try {
            // Without the permission the lookup is skipped and "" is returned.
            if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // API level 26 and above call e.b on the TelephonyManager; older levels call e.a.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = com.zaltatro.android.qmethod.pandoraex.c.e.b(telephonyManager);
                } else {
                    imei = com.zaltatro.android.qmethod.pandoraex.c.e.a(telephonyManager);
                }
            }
        } catch (Throwable t) {
            // Catching Throwable makes any failure, including SecurityException, yield ""; the
            // stack trace prints only when KGLog.isDebug() is true.
            if (KGLog.isDebug()) {
                t.printStackTrace();
            }
        }
        return TextUtils.isEmpty(imei) ? "" : imei;
    }
}
