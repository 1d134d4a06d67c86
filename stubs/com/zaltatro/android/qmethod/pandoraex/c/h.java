// Stands in for the privacy-monitor library (qmethod pandoraex): its network-info wrapper, which gives the network type, the network interfaces and the Wi-Fi addresses.
package com.zaltatro.android.qmethod.pandoraex.c;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class h {
    public static int a(NetworkInfo info) {
        return info.getType();
    }

    /** The mobile network type. */
    public static int a(TelephonyManager tm) {
        return tm.getNetworkType();
    }

    /** The Wi-Fi MAC address. */
    @android.annotation.SuppressLint("HardwareIds")
    public static String a(WifiInfo info) {
        return info.getMacAddress();
    }

    /** The Wi-Fi SSID. */
    public static String b(WifiInfo info) {
        return info.getSSID();
    }

    /** The Wi-Fi BSSID. */
    public static String c(WifiInfo info) {
        return info.getBSSID();
    }

    public static Enumeration<NetworkInterface> a() throws SocketException {
        return NetworkInterface.getNetworkInterfaces();
    }

    public static byte[] a(NetworkInterface networkInterface) throws SocketException {
        return networkInterface.getHardwareAddress();
    }
}
