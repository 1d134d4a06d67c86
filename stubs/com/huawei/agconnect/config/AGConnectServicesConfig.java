// Stand-in for Huawei HMS push (not served; push service): only the members this project calls.
package com.huawei.agconnect.config;

import android.content.Context;

/** There is no agconnect-services configuration here, so no value is found. */
public class AGConnectServicesConfig {
    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        return null;
    }
}
