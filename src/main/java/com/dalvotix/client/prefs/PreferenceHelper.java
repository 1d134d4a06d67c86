/*
 * Puts one shared Tray preference store behind static typed put and get calls. The store is named
 * after the app's package and uses version 1. Each call goes through getPrefs, which builds the
 * store on first use and returns that same instance on every later call, so the Context passed in
 * later only matters the first time. Getters called without a default return false, 0 or null for
 * missing keys.
 */
package com.dalvotix.client.prefs;

import android.content.Context;

public class PreferenceHelper {

    /**
     * Volatile so a thread that reads it without taking the lock sees a fully built store.
     */
    private static volatile TrayPreferences instance;

    private static TrayPreferences getPrefs(Context context) {
        if (instance == null) {
            // A string literal is interned, so every thread locks the same object here.
            synchronized ("synchronized") {
                // Checked again under the lock so that two threads which both saw null create only
                // one store.
                if (instance == null)
                    instance = new TrayPreferences(context);
            }
        }
        return instance;
    }

    private static class TrayPreferences extends net.grandcentrix.tray.TrayPreferences {
        public TrayPreferences(Context context) {
            super(context, context.getPackageName(), 1);
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).put(key, value);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).put(key, value);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).put(key, value);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).put(key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        getPrefs(context).put(key, value);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return getPrefs(context).getFloat(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        final TrayPreferences prefs = getPrefs(context);
        // A null key is skipped, but the store is still created by the getPrefs call above.
        if (key != null) {
            prefs.remove(key);
        }
    }
}
