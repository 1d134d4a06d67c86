/*
 * Classifies the active connection as one of the labels unknown, wifi, 3G, 4G or 2G.
 */
package com.zaltatro.bi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.android.player.DeviceUtils;

public class NetworkTypeUtil {

    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager;
        NetworkInfo networkInfo;
        if((networkInfo = (connectivityManager = (ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo()) == null) {
            return "unknown";
        }

        if(!networkInfo.isAvailable()) {
            return "unknown";
        }

        // A result of 1 from this check selects wifi before the phone network type is consulted.
        if(com.zaltatro.android.qmethod.pandoraex.c.h.a(networkInfo) == 1) {
            return "wifi";
        }

        int phoneNetworkType = DeviceUtils.getPhoneNetworkType(context);
        // Codes 3, 5, 6, 8, 9 and 10 map to 3G and 13 maps to 4G; every other code, including 0,
        // falls back to 2G.
        return phoneNetworkType == 3 || phoneNetworkType == 8 || phoneNetworkType == 10 || phoneNetworkType == 9 || phoneNetworkType == 5 || phoneNetworkType == 6 ? "3G":(phoneNetworkType == 13 ? "4G": "2G");
    }
}
