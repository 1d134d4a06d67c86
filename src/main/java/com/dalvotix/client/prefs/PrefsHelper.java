/*
 * Static accessors over one Tray preferences store whose module name is the app package, with
 * version 1. Every put and get goes through getStore. The first call builds the store with
 * double-checked locking on a volatile field, and later calls ignore the context they pass.
 * Getters without a default return false, 0, 0L or null.
 */
package com.dalvotix.client.prefs;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;

/**
 *  依赖于 tray 第三方包
 */

public class PrefsHelper {

    /**
     * Uses the package name as the Tray module name and 1 as the module version.
     */
    private static class PackagePreferences extends TrayPreferences {

        public PackagePreferences(Context context) {
            super(context, context.getPackageName(), 1);
        }
    }

    /**
     * Volatile so that threads passing the unlocked check see a fully built store.
     */
    private static volatile PackagePreferences instance;

    /**
     * Only the first caller's context builds the store. The second null check inside the lock
     * stops two racing callers from building two stores.
     */
    private static PackagePreferences getStore(Context context) {

        if (instance == null) {
            synchronized ("synchronized") {
                if (instance == null) {
                    instance = new PackagePreferences(context);
                }

            }
        }
        return instance;

    }

    public static void putBoolean(final Context context, final String key, final boolean value) {
        getStore(context).put(key, value);
    }

    public static void putInt(final Context context, final String key, final int value) {
        getStore(context).put(key, value);
    }

    public static void putLong(final Context context, final String key, final long value) {
        getStore(context).put(key, value);
    }

    public static void putString(final Context context, final String key, final String value) {
        getStore(context).put(key, value);
    }

    public static boolean getBoolean(final Context context, final String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(final Context context, final String key, final boolean defaultValue) {
        return getStore(context).getBoolean(key, defaultValue);
    }

    public static int getInt(final Context context, final String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(final Context context, final String key, final int defaultValue) {
        return getStore(context).getInt(key, defaultValue);
    }

    public static long getLong(final Context context, final String key) {
        return getLong(context, key, 0L);
    }

    public static void putFloat(final Context context, final String key, final float value) {
        getStore(context).put(key, value);
    }

    public static long getLong(final Context context, final String key, final long defaultValue) {
        return getStore(context).getLong(key, defaultValue);
    }

    public static float getFloat(final Context context, final String key, final float defaultValue) {
        return getStore(context).getFloat(key, defaultValue);
    }

    public static String getString(final Context context, final String key) {
        return getString(context, key, null);
    }

    public static String getString(final Context context, final String key, final String defaultValue) {
        return getStore(context).getString(key, defaultValue);
    }

    /**
     * A null key is ignored, but the store is still created if it did not exist yet.
     */
    public static void remove(final Context context, final String key) {
        final PackagePreferences packagePreferences = getStore(context);
        if (key != null) {
            packagePreferences.remove(key);
        }
    }

}
