package com.zaltatro.svcommon.utils;

import android.content.Context;

/**
 * Values kept in named preference files: a file by name, a value by key.
 */
public class ConfigStore {

    /** The long under key in the preference file name, 0 when absent. */
    public static long getLong(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, 0L);
    }
}
