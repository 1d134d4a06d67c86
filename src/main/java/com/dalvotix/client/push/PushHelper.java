/*
 * Static entry points for push: startup wiring plus values kept in preferences.
 */
package com.dalvotix.client.push;

import android.app.Application;
import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.util.ToolUtils;

public class PushHelper {

    /**
     * Only writes a log line; nothing is restarted.
     */
    public static void restartPush(Context ctx) {
        KGLog.e("GetuiSdkDemo", "restartPush SDK");
    }

    /**
     * init must come before start, since start relies on the channel flags init sets; a null
     * application skips both.
     */
    public static void init(Application application, boolean isDebug) {
        if (application != null) {
            MultiPushManager.getInstance().init(application, isDebug);
            MultiPushManager.getInstance().start(application);
        }
    }

    /**
     * User preference that reads true when never set; separate from MultiPushManager's channel
     * flag.
     */
    public static boolean isPushEnabled(Context context) {
        return ToolUtils.getPrefValue("MusicQuality", context, "sing_push_turned", true);
    }

    public static void savePushRegId(String regId) {
        AppPreferences.getInstance().putString("pushRegid", regId);
    }

    public static String getPushRegId() {
        return AppPreferences.getInstance().getString("pushRegid", "");
    }
}
