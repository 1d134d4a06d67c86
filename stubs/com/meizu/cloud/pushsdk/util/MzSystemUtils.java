// Stand-in for the Meizu push SDK (not served; push service / device check): only the members this project calls.
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

/** Tells the phone maker from the build properties. */
public class MzSystemUtils {
    public static boolean isMeizu(Context context) {
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuaWei() {
        return "huawei".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
