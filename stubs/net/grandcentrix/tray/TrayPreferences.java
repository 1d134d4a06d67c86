// Stand-in for Tray (net.grandcentrix.tray, not served by Maven Central): only the members this project calls.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named store of preference values (one module of the app), kept in SharedPreferences of the
 * same name. Each put is written before it returns.
 */
public class TrayPreferences {
    private final SharedPreferences store;

    public TrayPreferences(Context context, String module, int version) {
        store = context.getSharedPreferences(module, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return store.getLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return store.getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public boolean put(String key, int value) {
        return store.edit().putInt(key, value).commit();
    }

    public boolean put(String key, float value) {
        return store.edit().putFloat(key, value).commit();
    }

    public boolean put(String key, String value) {
        return store.edit().putString(key, value).commit();
    }

    public boolean remove(String key) {
        return store.edit().remove(key).commit();
    }

    public boolean put(String key, boolean value) {
        return store.edit().putBoolean(key, value).commit();
    }

    public boolean put(String key, long value) {
        return store.edit().putLong(key, value).commit();
    }

    /** Done with the store: the values stay; every put was already written. */
    public void b() {
    }
}
