/*
 * Base for typed access to one private SharedPreferences file whose name a subclass passes in;
 * each get returns the stored value or the given default, and each put is written asynchronously
 * through apply.
 */
package com.zaltatro.framework.component.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个 SharedPreferences 文件的读写帮助类，name 为文件名（私有模式）
 */
public abstract class PreferenceOpenHelper {

    private final SharedPreferences preferences;

    public PreferenceOpenHelper(Context context, String name) {
        // Helpers opened with the same name share one file, so their keys must not clash.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once, so a following get sees the value before it reaches disk.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
