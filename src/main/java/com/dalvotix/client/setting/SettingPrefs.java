/*
 * Static accessors for persisted settings, each pairing a read that has a default with a write or
 * reset under one fixed key. Values go through one of two stores: PrefsHelper, which is given a
 * Context from either MyApplication.getContext() or BaseApplication.getBaseContext(), or the
 * AppPreference singleton. Every key is read and written through the same helper and context
 * source in its getter and setter. No value is cached in this class, so each call goes straight to
 * the store.
 */
package com.dalvotix.client.setting;

import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.prefs.PrefsHelper;

public class SettingPrefs {

    /**
     * Reset writes 0 but the getter's default is 1, so a reset value reads differently from one
     * never stored. This int key "mvAutoPlaySetting" is separate from the boolean "mv_auto_play"
     * below, and the two are not kept in step here.
     */
    public static void resetMvAutoPlaySetting() {
        PrefsHelper.putInt(MyApplication.getContext(), "mvAutoPlaySetting", 0);
    }

    public static int getMvAutoPlaySetting() {
        return PrefsHelper.getInt(MyApplication.getContext(), "mvAutoPlaySetting", 1);
    }

    /**
     * Same pattern as the MV setting: reset stores 0 against a default of 1. This int key is
     * independent of the boolean "auto_get_ad".
     */
    public static void resetAutoGetADRedDot() {
        PrefsHelper.putInt(MyApplication.getContext(), "AutoGetADRedDot", 0);
    }

    public static int getAutoGetADRedDot() {
        return PrefsHelper.getInt(MyApplication.getContext(), "AutoGetADRedDot", 1);
    }

    /**
     * Defaults to true, so the lock screen counts as enabled until false is stored.
     */
    public static boolean isLockScreen() {
        return PrefsHelper.getBoolean(MyApplication.getContext(), "lockScreen", true);
    }

    public static void setLockScreen(boolean b) {
        PrefsHelper.putBoolean(MyApplication.getContext(), "lockScreen", b);
    }

    public static boolean isLockScreenLighting() {
        return AppPreference.getInstance().getBoolean("LockScreenLighting", false);
    }

    public static void setLockScreenLighting(boolean b) {
        AppPreference.getInstance().putBoolean("LockScreenLighting", b);
    }

    /**
     * Holds a plain int y position; 0 is returned until a location is saved.
     */
    public static int getDesktopLyricLocation() {
        return PrefsHelper.getInt(BaseApplication.getBaseContext(), "DESKTOP_LYRIC_LOCATION", 0);
    }

    public static void setDesktopLyricLocation(int y) {
        PrefsHelper.putInt(BaseApplication.getBaseContext(), "DESKTOP_LYRIC_LOCATION", y);
    }

    public static boolean isDesktopLyricLock() {
        return PrefsHelper.getBoolean(BaseApplication.getBaseContext(), "DESKTOP_LYRIC_IS_LOCK", false);
    }

    public static void setDesktopLyricLock(boolean b) {
        PrefsHelper.putBoolean(BaseApplication.getBaseContext(), "DESKTOP_LYRIC_IS_LOCK", b);
    }

    public static boolean isShowMvTips() {
        return AppPreference.getInstance().getBoolean("showMvTips", true);
    }

    public static void setShowMvTips(boolean b) {
        AppPreference.getInstance().putBoolean("showMvTips", b);
    }

    public static boolean isMvAutoPlay() {
        return PrefsHelper.getBoolean(BaseApplication.getBaseContext(), "mv_auto_play", true);
    }

    public static boolean isAutoGetAd(){
        return PrefsHelper.getBoolean(BaseApplication.getBaseContext(), "auto_get_ad", true);
    }

    public static void setMvAutoPlay(boolean b) {
        PrefsHelper.putBoolean(BaseApplication.getBaseContext(), "mv_auto_play", b);
    }
    public static void setAutoGetAd(boolean b) {
        PrefsHelper.putBoolean(BaseApplication.getBaseContext(), "auto_get_ad", b);
    }


    public static boolean isMiniDesk() {
        return PrefsHelper.getBoolean(BaseApplication.getBaseContext(), "MiniDesk", false);
    }

    public static void setMiniDesk(boolean b) {
        PrefsHelper.putBoolean(BaseApplication.getBaseContext(), "MiniDesk", b);
    }
    /**
     * The caller passes the fallback color d, which is returned only while no color has been
     * stored.
     */
    public static int getMiniDeskBackgroundColor( int d) {
        return PrefsHelper.getInt(BaseApplication.getBaseContext(), "MiniDeskBackgroundColor", d);
    }
    public static void setMiniDeskBackgroundColor(int color) {
        PrefsHelper.putInt(BaseApplication.getBaseContext(), "MiniDeskBackgroundColor", color);
    }
    public static int getMiniDeskFrontColor( int d) {
        return PrefsHelper.getInt(BaseApplication.getBaseContext(), "MiniDeskFrontColor", d);
    }

    public static void setMiniDeskFrontColor(int color) {
        PrefsHelper.putInt(BaseApplication.getBaseContext(), "MiniDeskFrontColor", color);
    }

    /**
     * The caller's size is only a fallback; once a size is saved, the stored value is returned
     * regardless of the argument.
     */
    public static float getLyricTextSize(float size) {
        return PrefsHelper.getFloat(BaseApplication.getBaseContext(), "LyricTextSize", size);
    }

    public static void setLyricTextSize(float size) {
        PrefsHelper.putFloat(BaseApplication.getBaseContext(), "LyricTextSize", size);
    }

    public static float getLyricRowMargin(float size) {
        return PrefsHelper.getFloat(BaseApplication.getBaseContext(), "LyricRowMargin", size);
    }

    public static void setLyricRowMargin(float size) {
        PrefsHelper.putFloat(BaseApplication.getBaseContext(), "LyricRowMargin", size);
    }
    /**
     * Only true is ever written here; nothing in this class sets the flag back to false.
     */
    public static void markMyHomeArrangerTips() {
        AppPreference.getInstance().putBoolean("MyHomeArrangerTips", true);
    }

    public static boolean isMyHomeArrangerTips() {
        return  AppPreference.getInstance().getBoolean("MyHomeArrangerTips",false);
    }
}
