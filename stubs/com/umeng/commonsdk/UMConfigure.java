// Stands in for Umeng's common SDK initializer (UMConfigure, not served by Maven Central): it hands the app key and channel on to the served analytics SDK's MobclickAgent.
package com.umeng.commonsdk;

import android.content.Context;
import android.provider.Settings;

import com.umeng.analytics.MobclickAgent;

public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        MobclickAgent.setDebugMode(enabled);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appKey, channel));
    }

    /** {device id, mac} for Umeng's integration test; the mac is not read here. */
    public static String[] getTestDeviceInfo(Context context) {
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new String[]{id == null ? "" : id, ""};
    }
}
