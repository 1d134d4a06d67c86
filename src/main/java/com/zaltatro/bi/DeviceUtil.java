/*
 * Static helpers that gather device and app facts: a device identifier with fallbacks, the model,
 * the OS release, the app version name, and whether a network is usable. The id and version
 * methods catch failures and return a fallback value instead of throwing.
 */
package com.zaltatro.bi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.permissions.PermissionHelper;
import com.dalvotix.client.permissions.PermissionNames;
import com.dalvotix.client.ums.util.DeviceIdProvider;
import com.ta.utdid2.device.UTDevice;

import java.util.UUID;

public class DeviceUtil {

	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			// Fallback order: a null context gives a random UUID, new on each call; with the phone
			// permission DeviceIdProvider is asked, otherwise the id starts empty; an empty result
			// then falls back to UTDevice.getUtdid.
			if (context == null) {
				deviceId = UUID.randomUUID().toString();
			} else {
				if(PermissionHelper.hasPermissions(context, PermissionNames.PHONE, true)){
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					deviceId= DeviceIdProvider.getDeviceId(MyApplication.getContext());
                }
				else {
					deviceId="";
				}
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = UTDevice.getUtdid(context);
				}
			}

		} catch (Exception e) {
			// The same fallbacks apply when anything above throws, but an exception from getUtdid
			// here is not caught.
			if (context == null)
				deviceId = UUID.randomUUID().toString();
			else
				deviceId = UTDevice.getUtdid(context);
		}

		KGLog.d("设备码 id ：" + deviceId);
		return deviceId;
	}

	public static String getDeviceModel() {
		return com.zaltatro.android.qmethod.pandoraex.c.e.c();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		String versionName;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// String.valueOf turns a null versionName into the text "null" rather than returning
			// null.
			versionName = String.valueOf(pInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "0.0.0";
		}
		return versionName;
	}

    static public boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is false; otherwise the active network's isAvailable
        // flag decides.
        return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isAvailable() : false;
    }
}
