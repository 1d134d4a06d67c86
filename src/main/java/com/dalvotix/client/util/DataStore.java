package com.dalvotix.client.util;

import android.content.Context;
import android.content.Intent;

/**
 * Preference values, network state and screen helpers of the old player screens.
 */
public class DataStore {

    public static boolean getBoolean(String prefName, Context context, String key, boolean def) {
        return ToolUtils.getPrefValue(prefName, context, key, def);
    }

    public static void saveInt(String prefName, Context context, String key, int value) {
        ToolUtils.writePrefValue(prefName, context, key, value);
    }

    /** "wifi", "mobile", or "" without a connection. */
    public static String getNetworkType(Context context) {
        String type = ToolUtils.checkNetworkInfo(context);
        return "none".equals(type) ? "" : type;
    }

    public static boolean isNetworkConnected(Context context) {
        return ToolUtils.checkNetwork(context);
    }

    public static void showToast(Context context, CharSequence msg) {
        ToolUtils.showToast(context, msg);
    }

    public static int dipToPx(Context context, float dp) {
        return ToolUtils.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ToolUtils.getWidth(context);
    }

    public static String getImageUrl(String url, Context context) {
        return ToolUtils.getPhoto(url, context);
    }

    /** Sends a command to the player service: the action with its "command" code. */
    public static void sendCommand(Context context, String action, int command) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", command);
        context.sendBroadcast(intent);
    }
}
