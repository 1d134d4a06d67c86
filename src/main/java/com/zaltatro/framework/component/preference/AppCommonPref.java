/*
 * Lazily creates one process-wide holder of a private preferences file and reads and writes typed
 * values by key. Writes use apply, so they reach memory at once and disk later. getInstance needs
 * BaseApplication's context to be set before its first call.
 */
package com.zaltatro.framework.component.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.framework.component.base.BaseApplication;

/** The app's common preferences, one shared-preferences file read and written by key. */
public class AppCommonPref {

  private static final String PREF_NAME = "app_common_pref";
  private static final String KEY_HOOK_HIDDEN_API_FLAG = "hook_hidden_api_flag";

  /**
   * volatile so the double-checked lock in getInstance publishes a fully built instance to other
   * threads.
   */
  private static volatile AppCommonPref instance;

  private final SharedPreferences preferences;

  private AppCommonPref(Context context) {
    preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  public static AppCommonPref getInstance() {
    if (instance == null) {
      synchronized (AppCommonPref.class) {
        if (instance == null) {
          // getBaseContext is null before the app sets it, and getSharedPreferences would then
          // fail in the constructor.
          instance = new AppCommonPref(BaseApplication.getBaseContext());
        }
      }
    }
    return instance;
  }

  public boolean getBoolean(String key, boolean defValue) {
    return preferences.getBoolean(key, defValue);
  }

  public void putBoolean(String key, boolean value) {
    preferences.edit().putBoolean(key, value).apply();
  }

  public int getInt(String key, int defValue) {
    return preferences.getInt(key, defValue);
  }

  public void putInt(String key, int value) {
    preferences.edit().putInt(key, value).apply();
  }

  public String getString(String key, String defValue) {
    return preferences.getString(key, defValue);
  }

  public void putString(String key, String value) {
    preferences.edit().putString(key, value).apply();
  }

  /** The state of the hidden-API hook; 1 until it is moved on. */
  public int getHookHiddenApiFlag() {
    // Returns the stored value, or 1 when the key has never been written.
    return preferences.getInt(KEY_HOOK_HIDDEN_API_FLAG, 1);
  }

  public void putHookHiddenApiFlag(int flag) {
    putInt(KEY_HOOK_HIDDEN_API_FLAG, flag);
  }
}
