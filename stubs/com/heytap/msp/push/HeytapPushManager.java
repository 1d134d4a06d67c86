// Stand-in for the OPPO HeyTap push SDK (not served; push service): only the members this project calls.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

/** Push is not supported here: registering fails and yields no registration id. */
public class HeytapPushManager {
    /** Code passed to onRegister: the service is not available. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    private static String registerId;

    public static void init(Context context, boolean openLog) {
    }

    public static boolean isSupportPush() {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(ERROR_NOT_AVAILABLE, null);
        }
    }

    public static void setRegisterID(String id) {
        registerId = id;
    }
}
