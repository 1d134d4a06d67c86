// Stands in for the privacy-monitor library (qmethod pandoraex): its telephony and device-id wrapper.
package com.zaltatro.android.qmethod.pandoraex.device;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Passes each request straight to Build or the given TelephonyManager.
 */
public class TelephonyIdReader {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSimOperator(TelephonyManager tm) {
        return tm.getSimOperator();
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    public static String getImei(TelephonyManager tm) {
        return tm.getImei();
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId(TelephonyManager tm) {
        return tm.getDeviceId();
    }
}
