/*
 * Typed reads and writes of int and boolean values in the private preferences file named coolshot,
 * reached through the application held by AppContext.
 */
package com.zaltatro.coolshot.config;

import android.content.Context;
import android.content.SharedPreferences;

/** The 合拍 settings (camera, countdown, beauty, hints shown) in the app's preferences. */
public class SpHelper {

    /**
     * Looked up on every call rather than kept, so AppContext must already hold the application
     * before the first read or write.
     */
    private static SharedPreferences prefs() {
        return AppContext.getInstance().getApplication().getSharedPreferences("coolshot", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    /**
     * apply updates memory at once and writes the file in the background, so a read right after
     * sees the new value.
     */
    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
