/*
 * Names the device's hardware platform for the server query. It uses Build.HARDWARE, read by
 * reflection, when that contains "mt" in any case, and otherwise the ro.board.platform system
 * property. It returns "UNKNOW" at API level 8 or lower, or when the HARDWARE lookup throws.
 */
package dualsim.internal;

import android.os.Build;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

/**
 * 获取平台
 */
@SdkMark(code = 58)
public final class PlatformDetector {
	public static String getPlatform() {
		String str = "UNKNOW";
		if (Build.VERSION.SDK_INT <= 8)
			return str;
		try {
			str = (String) ((Build) Class.forName("android.os.Build")
				.newInstance()).getClass()
				.getField("HARDWARE").get(str);
			// For example, HARDWARE "MT6589" lowercases to "mt6589" and is returned unchanged,
			// while "qcom" falls through to the property.
			if ((str != null) && (str.toLowerCase().contains("mt")))
				return str;
			str = getSystemProperty("ro.board.platform", "unknown");
			return str;
		}
		catch (Exception e) {
			return str;
		}
	}

	static private String getSystemProperty(String key,
			String defaultValue) {
		// Stays "UNKNOW" when EnvChecker reports restricted reflection or the reflective call
		// throws; defaultValue is only passed on to SystemProperties.get.
		String value = "UNKNOW";
		try {
			if (!EnvChecker.isReflectionRestricted())
			{
				Class propertiesClass = Class.forName("android.os.SystemProperties");
				value = (String) propertiesClass.getDeclaredMethod("get", new Class[] { String.class, String.class }).invoke(propertiesClass, new Object[] { key, defaultValue });
			}
		}
		catch (Exception e)
		{
		}
		return value;
	}

	static {
		PlainHelloAlt.printHello();
	}
}
