// Stand-in for the MobSDK core of ShareSDK (not served; share service): only the members this project calls.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
    }
}
