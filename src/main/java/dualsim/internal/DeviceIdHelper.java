/*
 * Returns a device identifier read through the TelephonyManager taken from the given context, or
 * null when any step throws.
 */
package dualsim.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

/**
 * 获取设备唯一码
 */
@SdkMark(code = 58)
public final class DeviceIdHelper {

	/**
	 * 返回imei
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tManager = null;
		String deviceId = null;
		try {
			// "phone" is the value of Context.TELEPHONY_SERVICE; a null context ends in the null
			// return below.
			tManager = (TelephonyManager) context.getSystemService("phone");
			deviceId = com.zaltatro.android.qmethod.pandoraex.c.e.e(tManager);
			return deviceId;
		}
		catch (Throwable tr) {
			deviceId = null;
		}

		return deviceId;
	}

	static {
		PlainHelloAlt.printHello();
	}
}
