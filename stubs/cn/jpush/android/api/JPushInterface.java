// Stand-in for the JPush SDK (not served; push service): only the members this project calls.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/** No push service is reached: nothing is registered, no tag or alias is stored, nothing arrives. */
public class JPushInterface {
    public static void init(Context context) {
    }

    public static void initCrashHandler(Context context) {
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
    }

    public static void cleanTags(Context context, int sequence) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void reportNotificationOpened(Context context, String messageId) {
    }
}
