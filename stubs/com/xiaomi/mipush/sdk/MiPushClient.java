// Stand-in for the Xiaomi push SDK (not served; push service): only the members this project calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The push service cannot be reached: registering yields no token and no topic is ever subscribed. */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>();
    }

    public static void subscribe(Context context, String topic, String category) {
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }
}
