/*
 * Reads the active network through ConnectivityManager. getNetworkType maps the network's type and
 * mobile subtype to the engine's small codes. getCarrierName returns the network's extra info, and
 * getDnsServers lists the DNS addresses of the active link. A missing service or a missing active
 * network yields 0, "" or null rather than an exception.
 */
package com.zaltatro.common.filemanager.downloadengine.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zaltatro.framework.component.base.BaseApplication;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Network facts for the download engine. Network types: 0 none, 1 4G, 2 Wi-Fi, 3 3G, 4 2G.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    @SuppressLint("MissingPermission")
    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that exists but is not connected yet, e.g. one still connecting, counts as
        // none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        }
        // Any connected type other than Wi-Fi and mobile, such as Ethernet, is also reported as 2.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        // Only the listed older subtypes count as 2G and only LTE counts as 4G. Any other subtype,
        // e.g. UMTS, HSPA or one not listed, gives 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 1;
            default:
                return 3;
        }
    }

    /** The mobile network's access point name in lower case (e.g. "cmwap"), or "". */
    public static String getCarrierName(Context context) {
        NetworkInfo info = activeInfo(context);
        // A null info and a null extra info both give "".
        String extra = info == null ? null : info.getExtraInfo();
        return extra == null ? "" : extra.toLowerCase();
    }

    /** The DNS servers of the active network (API 23 and up), or null. */
    @SuppressLint("MissingPermission")
    public static List<String> getDnsServers() {
        Context context = BaseApplication.getBaseContext();
        // getActiveNetwork and getLinkProperties need API 23, so older devices get null rather
        // than an empty list.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
        if (lp == null) {
            return null;
        }
        List<String> servers = new ArrayList<>();
        for (InetAddress address : lp.getDnsServers()) {
            servers.add(address.getHostAddress());
        }
        return servers;
    }
}
