/*
 * Classifies the device's active connection as "unknown", "wifi", "4G", "3G" or "2G" using
 * Android's connectivity and telephony services.
 */
package com.zaltatro.bi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
		public static String serverHost = "10.0.0.172";
	
		public static String getNetworkType2(Context context) {
			String networkType;
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connMgr.getActiveNetworkInfo();
			// A missing or unavailable active network returns "unknown" before the telephony
			// service is consulted.
			if (ni == null) {
				networkType = "unknown";
				return networkType;
			}
			if (!ni.isAvailable()) {
				networkType = "unknown";
				return networkType;
			}
			// Wi-Fi is checked before the radio type, so a Wi-Fi connection reports "wifi"
			// whatever the mobile generation.
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = "wifi";
				return networkType;
			}
			TelephonyManager teleManager;
			teleManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int type = teleManager.getNetworkType();
			switch (type) {
			case TelephonyManager.NETWORK_TYPE_LTE:
				networkType = "4G";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				networkType = "3G";
				break;
			// Any telephony type not listed above, including an unknown one, falls back to "2G".
			default:
				networkType = "2G";
				break;
			}
			return networkType;
		}
}
