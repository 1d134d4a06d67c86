/*
 * Reads and writes individual user settings as key/value pairs, each getter paired with a setter
 * or reset on the same key and a fixed or caller-supplied default. Three stores are used:
 * PreferenceHelper with MyApplication's context, PreferenceHelper with BaseApplication's base
 * context, and the AppPreferences singleton. A value is therefore only seen through the accessor
 * pair that names the same store and key. Nothing is cached here; every call goes straight to the
 * store.
 */
package com.dalvotix.client.setting;

import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.prefs.PreferenceHelper;

public class SettingHelper {

    /**
     * Writes 0 to the int key mvAutoPlaySetting. If that key was never written, getMvAutoPlay
     * returns its default 1; after this call it returns 0. This int key is separate from the
     * boolean mv_auto_play key read by isMvAutoPlay.
     */
    public static void resetMvAutoPlay(){
        PreferenceHelper.putInt(MyApplication.getContext(), "mvAutoPlaySetting", 0);
    }

    public static int getMvAutoPlay(){
        return PreferenceHelper.getInt(MyApplication.getContext(), "mvAutoPlaySetting", 1);
    }

    /**
     * Same pattern as resetMvAutoPlay for the AutoGetADRedDot key: an unset key reads as 1, and a
     * reset stores 0. It is unrelated to the boolean auto_get_ad key.
     */
    public static void resetAutoGetADRedDot(){
        PreferenceHelper.putInt(MyApplication.getContext(), "AutoGetADRedDot", 0);
    }

    public static int getAutoGetADRedDot(){
        return PreferenceHelper.getInt(MyApplication.getContext(), "AutoGetADRedDot", 1);
    }

    /**
     * Defaults to true, so lock screen counts as on until setLockScreen(false) stores a value.
     */
    public static boolean isLockScreen() {
        return PreferenceHelper.getBoolean(MyApplication.getContext(), "lockScreen", true);
    }

    public static void setLockScreen(boolean lock) {
        PreferenceHelper.putBoolean(MyApplication.getContext(), "lockScreen", lock);
    }

    /**
     * An unset location reads as 0; the setter stores any int as given, with no range check.
     */
    public static int getDesktopLyricLocation() {
        return PreferenceHelper.getInt(BaseApplication.getBaseContext(), "DESKTOP_LYRIC_LOCATION", 0);
    }

    public static void setDesktopLyricLocation(int location) {
        PreferenceHelper.putInt(BaseApplication.getBaseContext(), "DESKTOP_LYRIC_LOCATION", location);
    }

    public static boolean isDesktopLyricLock() {
        return PreferenceHelper.getBoolean(BaseApplication.getBaseContext(), "DESKTOP_LYRIC_IS_LOCK", false);
    }

    public static void setDesktopLyricLock(boolean isLock) {
        PreferenceHelper.putBoolean(BaseApplication.getBaseContext(), "DESKTOP_LYRIC_IS_LOCK", isLock);
    }

    /**
     * 播放时自动播放MV
     */
    public static boolean isMvAutoPlay() {
        // Boolean key mv_auto_play, which reads as true when never set.
        return PreferenceHelper.getBoolean(BaseApplication.getBaseContext(), "mv_auto_play", true);
    }

    /**
     * 自动领取广告
     */
    public static boolean isAutoGetAd() {
        return PreferenceHelper.getBoolean(BaseApplication.getBaseContext(), "auto_get_ad", true);
    }

    public static void setMvAutoPlay(boolean isAutoPlay) {
        PreferenceHelper.putBoolean(BaseApplication.getBaseContext(), "mv_auto_play", isAutoPlay);
    }

    public static void setAutoGetAd(boolean isAutoGet) {
        PreferenceHelper.putBoolean(BaseApplication.getBaseContext(), "auto_get_ad", isAutoGet);
    }

    /**
     * MiniDesk reads as false until setMiniDesk stores a value.
     */
    public static boolean isMiniDesk(){
        return PreferenceHelper.getBoolean(BaseApplication.getBaseContext(), "MiniDesk", false);
    }

    public static void setMiniDesk(boolean isMiniDesk){
        PreferenceHelper.putBoolean(BaseApplication.getBaseContext(), "MiniDesk", isMiniDesk);
    }

    /**
     * The caller supplies the fallback, so an unset color comes back as defaultColor unchanged.
     * For example, passing 0xFFFFFFFF yields 0xFFFFFFFF until setMiniDeskBackgroundColor runs.
     */
    public static int getMiniDeskBackgroundColor(int defaultColor) {
        return PreferenceHelper.getInt(BaseApplication.getBaseContext(), "MiniDeskBackgroundColor", defaultColor);
    }

    public static void setMiniDeskBackgroundColor(int backgroundColor) {
        PreferenceHelper.putInt(BaseApplication.getBaseContext(), "MiniDeskBackgroundColor", backgroundColor);
    }

    public static int getMiniDeskFrontColor(int defaultColor) {
        return PreferenceHelper.getInt(BaseApplication.getBaseContext(), "MiniDeskFrontColor", defaultColor);
    }

    public static void setMiniDeskFrontColor(int frontColor) {
        PreferenceHelper.putInt(BaseApplication.getBaseContext(), "MiniDeskFrontColor", frontColor);
    }

    /**
     * The float is stored as given, and defaultSize is returned when no size was saved;
     * getLyricRowMargin works the same way.
     */
    public static float getLyricTextSize(float defaultSize) {
        return PreferenceHelper.getFloat(BaseApplication.getBaseContext(), "LyricTextSize", defaultSize);
    }

    public static void setLyricTextSize(float size) {
        PreferenceHelper.putFloat(BaseApplication.getBaseContext(), "LyricTextSize", size);
    }

    public static float getLyricRowMargin(float defaultMargin) {
        return PreferenceHelper.getFloat(BaseApplication.getBaseContext(), "LyricRowMargin", defaultMargin);
    }

    public static void setLyricRowMargin(float rowMargin) {
        PreferenceHelper.putFloat(BaseApplication.getBaseContext(), "LyricRowMargin", rowMargin);
    }

    /**
     * From here on the settings go through AppPreferences instead of PreferenceHelper, so these
     * keys live in that store.
     */
    public static void setLockScreenLighting(boolean on) {
        AppPreferences.getInstance().putBoolean("LockScreenLighting", on);
    }

    public static boolean isLockScreenLighting() {
        return AppPreferences.getInstance().getBoolean("LockScreenLighting", false);
    }

    public static boolean isShowMvTips() {
        return AppPreferences.getInstance().getBoolean("showMvTips", true);
    }

    public static void setShowMvTips(boolean on) {
        AppPreferences.getInstance().putBoolean("showMvTips", on);
    }

    /**
     * Only ever sets the flag to true, and this class has no call that clears it, so once marked,
     * isMyHomeArrangerTips keeps returning true.
     */
    public static void markMyHomeArrangerTipsShown() {
        AppPreferences.getInstance().putBoolean("MyHomeArrangerTips", true);
    }

    public static boolean isMyHomeArrangerTips() {
        return AppPreferences.getInstance().getBoolean("MyHomeArrangerTips", false);
    }


}
