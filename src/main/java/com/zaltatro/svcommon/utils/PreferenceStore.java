/*
 * Wraps one SharedPreferences file, fore_process opened with mode 0, behind static getters and
 * setters for two identifier strings. A lazily created singleton keeps the application context,
 * and every call fetches the preferences again through getPrefs. When the file name is empty,
 * getPrefs returns null and each helper then writes nothing or returns its default. auto_save_imei
 * holds the plain identifier and key_rich_imei the JSON from DeviceInfo.DeviceIdResult.
 */
package com.zaltatro.svcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.SvEnvInnerManager;

public class PreferenceStore {
    static String KEY_NEW_SONG_SHOW_RECOMMEND_TIME = "LAST_NEW_SONG_PUBLISH_SHOW_RECOMMEND_TIME";
    static String KEY_NEW_SONG_REQUEST_RECOMMEND_TIME = "LAST_NEW_SONG_PUBLISH_REQUEST_RECOMMEND_TIME";
    static String KEY_NEW_SONG_SINCE_ID = "LAST_NEW_SONG_PUBLISH_SINCE_ID";
    static String KEY_NEW_SONG_PULL_DOWN_TIPS = "NEW_SONG_PUBLISH_PULL_DOWN_TIPS";
    static String KEY_PERSONAL_RECOMMEND_INITED = "PERSONAL_RECOMMEND_INITED";
    static String KEY_MAIN_PAGE_RECOMMEND_LAST_TAB = "MAIN_PAGE_RECOMMEND_LAST_TAB";
    static String KEY_X_MAIN_PAGE_RECOMMEND_LAST_TAB = "X_MAIN_PAGE_RECOMMEND_LAST_TAB";
    static String KEY_SPECIAL_LIST_REQUEST_RECOMMEND_TIME = "MAIN_PAGE_SPECIAL_LIST_REQUEST_RECOMMEND_TIME";
    static String KEY_SPECIAL_LIST_REQUEST_EXPIRE_TIME = "MAIN_PAGE_SPECIAL_LIST_REQUEST_EXPIRE_TIME";
    static String KEY_NEW_SONG_REFRESH_ELAPSED_REALTIME = "NEW_SONG_PUBLISH_REFRESH_ELAPSED_REALTIME";
    static String KEY_NEW_SONG_LAST_REQUEST_NUM = "NEW_SONG_PUBLISH_LAST_REQUEST_NUM";
    static String KEY_SELECT_NEW_SONG_TAB_NEXT_TIME = "need_selected_new_song_tab_next_time";
    static String KEY_KAN_RED_DOT_SHOWED_EXPIRED_TIME = "last_kan_red_dot_showed_expired_time";
    static String KEY_KAN_RED_DOT_DISMISSED_EXPIRED_TIME = "last_kan_red_dot_dimissed_expired_time";

    static String KEY_SHOWN_OPPO_NOTIFICATION_DIALOG = "has_shown_oppo_notification_dialog";


    static String KEY_VOICEHELPER_USE_DEBUG_API = "voicehelper_use_debug_api";

    private volatile static PreferenceStore sInstance;


    private final Context mContext;
    private final String mFileName;
    private final int mMode;

    private static int sUnsetValue = -1;

    /**
     * The application context is kept so the singleton does not hold on to an Activity.
     */
    private PreferenceStore(Context context, String fileName, int mode) {
        mContext = context.getApplicationContext();
        mFileName = fileName;
        mMode = mode;
    }


    private SharedPreferences getPrefs() {
        if (TextUtils.isEmpty(mFileName)) {
            KGSvLog.e("SharedPreferencesDelegate::getSharedPreferences", "error mNameOfFile " + mFileName + " mode " + mMode);
            return null;
        }
        return mContext.getSharedPreferences(mFileName, mMode);
    }

    /**
     * commit writes synchronously and returns success; it also returns false when there are no
     * preferences.
     */
    private boolean putStringCommit(String key, String value) {
        SharedPreferences sp = getPrefs();
        if (sp != null) {
            return sp.edit().putString(key, value).commit();
        }
        return false;
    }

    /**
     * apply queues the write asynchronously, so a failure is never reported.
     */
    private void putStringApply(String key, String value) {
        SharedPreferences sp = getPrefs();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    private String getString(String key, String defValue) {
        SharedPreferences sp = getPrefs();
        if (sp != null) {
            return sp.getString(key, defValue);
        }
        return defValue;
    }

    /**
     * Built on first use from the SvEnvInnerManager context, which must already be available.
     */
    private static PreferenceStore getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceStore(SvEnvInnerManager.getInstance().getContext(), "fore_process", 0);
        }
        return sInstance;
    }

    public static void setAutoSaveImei(String imei) {
        getInstance().putStringApply("auto_save_imei", imei);
    }

    public static String getAutoSaveImei() {
        return getInstance().getString("auto_save_imei", "");
    }

    /**
     * Written with commit, so the JSON record is on disk before this returns; the plain string
     * uses apply.
     */
    public static void setRichImei(String imei) {
        getInstance().putStringCommit("key_rich_imei", imei);
    }

    /**
     * Defaults to null, not an empty string, when nothing is stored.
     */
    public static String getRichImei() {
        return getInstance().getString("key_rich_imei",null);
    }
}
