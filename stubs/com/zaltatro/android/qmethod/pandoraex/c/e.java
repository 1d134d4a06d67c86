// Stands in for the privacy-monitor library (qmethod pandoraex): its device-info wrapper (device model, settings strings).
package com.zaltatro.android.qmethod.pandoraex.c;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

public class e {
    /** The device model. */
    public static String c() {
        return Build.MODEL;
    }

    /** The build serial number. */
    @SuppressWarnings("deprecation")
    public static String b() {
        return Build.SERIAL;
    }

    /** The SIM operator code. */
    public static String f(android.telephony.TelephonyManager tm) {
        return tm.getSimOperator();
    }

    /** The SIM serial number (needs the phone-state permission). */
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String d(android.telephony.TelephonyManager tm) {
        return tm.getSimSerialNumber();
    }

    /** A secure setting such as ANDROID_ID. */
    public static String a(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    /** The device id (IMEI) (needs the phone-state permission). */
    @SuppressWarnings("deprecation")
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String a(android.telephony.TelephonyManager tm) {
        return tm.getDeviceId();
    }

    /** The IMEI on API 26 and up (needs the phone-state permission). */
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds", "NewApi"})
    public static String b(android.telephony.TelephonyManager tm) {
        return tm.getImei();
    }

    /** The subscriber id (IMSI) (needs the phone-state permission). */
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String e(android.telephony.TelephonyManager tm) {
        return tm.getSubscriberId();
    }

}
