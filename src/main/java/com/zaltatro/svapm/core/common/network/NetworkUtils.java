/*
 * Maps the active connection to a code by checking, in order, whether it is connected, whether it
 * is Wi-Fi or Ethernet, and whether it is mobile. A mobile connection is then graded by its
 * subtype.
 */
package com.zaltatro.svapm.core.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network type of the device: 0 Wi-Fi, 1 2G, 2 3G, 3 4G, -1 no network or unknown.
 */
public class NetworkUtils {
    public static int getNetworkType(Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Ethernet is reported as Wi-Fi, code 0.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return 0;
        }
        // Any other connected type that is not mobile gives -1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return -1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            // Subtypes not listed above, including unknown ones and the 3G variants, fall to 2. A
            // mobile subtype this switch does not name therefore reports as 3G.
            default:
                return 2;
        }
    }
}
