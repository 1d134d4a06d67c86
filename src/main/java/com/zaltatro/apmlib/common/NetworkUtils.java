/*
 * Classifies the current connection for reports and finds a local IP address; the connection
 * checks read the active network from ConnectivityManager, and getNetworkTypeCode turns
 * getNetworkType's label into a one-digit code.
 */
package com.zaltatro.apmlib.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.framework.component.debug.KGLog;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {

    /**
     * Returns false for a null context or when no network is active; returns true only when the
     * value from c.h.a for the active network equals TYPE_WIFI.
     */
    public static boolean isWifi(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();

        if (networkINfo != null && com.zaltatro.android.qmethod.pandoraex.c.h.a(networkINfo) == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        return false;
    }

    /**
     * True only when an active network exists and reports itself connected; a null context or no
     * active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Returns the host address of the first non-loopback address of the requested family, walking
     * interfaces and then their addresses in enumeration order; an empty string means none was
     * found or a SocketException occurred.
     */
    public static String getIpAddress(boolean useIpv4) {
        try {
            Enumeration<NetworkInterface> interfaces = com.zaltatro.android.qmethod.pandoraex.c.h.a();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();

                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (useIpv4) {
                            if (inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        } else {
                            if (inetAddress instanceof Inet6Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            if (KGLog.isDebug()) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Labels: "unknown" when there is no context, no manager or the lookup throws; "nonetwork"
     * when no network is active; "wifi" for both TYPE_WIFI and TYPE_ETHERNET; "4G" for every other
     * type.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = null;
        try {
            if (context != null) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (connectivityManager == null) {
            return "unknown";
        } else {
            NetworkInfo networkInfo = null;

            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                return "unknown";
            } catch (OutOfMemoryError e) {
                return "unknown";
            }

            if (networkInfo == null) {
                return "nonetwork";
            } else if (com.zaltatro.android.qmethod.pandoraex.c.h.a(networkInfo) == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (com.zaltatro.android.qmethod.pandoraex.c.h.a(networkInfo) == ConnectivityManager.TYPE_ETHERNET) {
                return "wifi";
            } else {
                return "4G";
            }
        }
    }

    /**
     * Maps getNetworkType's label to a code, e.g. "wifi" gives "1" and "4G" gives "4", while
     * "unknown" and "nonetwork" fall through to "0".
     */
    public static String getNetworkTypeCode(Context context) {
        String network = NetworkUtils.getNetworkType(context);
        if ("wifi".equals(network)) {
            return "1";
        } else if ("2G".equals(network)) {
            return "2";
        } else if ("3G".equals(network)) {
            return "3";
        } else if ("4G".equals(network)) {
            return "4";
        } else {
            return "0";
        }
    }
}
