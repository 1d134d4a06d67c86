// Stand-in for the OPPO ColorOS push SDK (not served; push service): only the members this project calls.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushAdapter;

import java.util.List;

/** Push is not supported here: registering fails, no id is issued, tags and aliases are not stored. */
public class PushManager {
    /** Code passed to onRegister: the service is not available. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    private static final PushManager INSTANCE = new PushManager();

    private String registerId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushAdapter callback) {
        if (callback != null) {
            callback.onRegister(ERROR_NOT_AVAILABLE, null);
        }
    }

    public void setRegisterID(String id) {
        registerId = id;
    }

    public void setTags(List<String> tags) {
    }

    public void unsetTags(List<String> tags) {
    }

    public void setAliases(List<String> aliases) {
    }

    public void unsetAlias(String alias) {
    }
}
