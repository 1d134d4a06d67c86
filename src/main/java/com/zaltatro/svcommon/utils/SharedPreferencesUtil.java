/*
 * Stores and reads single values in the private "share_data" preferences file. The typed
 * SharedPreferences call is chosen from the runtime type of the value being written or the default
 * being read. Writes go through EditorCompat. It looks up Editor.apply by reflection once and
 * falls back to commit when apply is absent, when invoking it fails, or when an asynchronous save
 * is not requested.
 */
package com.zaltatro.svcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;

public class SharedPreferencesUtil {
    /**
     * A source-only annotation used just to hold key name constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface key {
        String auto_save_imei = "auto_save_imei";
    }
    private static class EditorCompat {
        /**
         * Resolved once, when EditorCompat is first loaded, and null if the method is not found.
         */
        private final static Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
            }
            return null;
        }

        public static void applyOrCommit(SharedPreferences.Editor editor, boolean apply) {
            try {
                // Any exception from invoke falls through to the synchronous commit below.
                if (apply && applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (Exception ignored) {
            }
            editor.commit();
        }
    }
    public static void putValue(Context context, String key, Object value) {
        // Defaults to a synchronous commit.
        putValue(context, key, value, false);
    }

    public static void putValue(Context context, String key, Object value, boolean asyn) {
        SharedPreferences.Editor mEditor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        // A null value is written through putString.
        if(value == null || value instanceof String){
            mEditor.putString(key, (String) value);
        }else if (value instanceof Integer) {
            mEditor.putInt(key, (Integer) value);

        } else if (value instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean) value);

        } else if (value instanceof Float) {
            mEditor.putFloat(key, (Float) value);

        } else if (value instanceof Long) {
            mEditor.putLong(key, (Long) value);

        } else {
            // Other types are saved as their toString text. Example: a Double 1.5 is stored as
            // "1.5", so reading it back needs a String default.
            mEditor.putString(key, value.toString());
        }
        EditorCompat.applyOrCommit(mEditor, asyn);

    }

    public static Object getValue(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // The type of the default picks the getter, and a null default reads a string.
        if(defaultValue == null || defaultValue instanceof String){
            return preferences.getString(key, (String) defaultValue);
        }
        if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);

        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);

        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);

        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);

        }
        // A default of any other type returns null without reading the preferences.
        return null;
    }
}
