/*
 * Stores app settings in preferences through a lazily created singleton: server-supplied voice
 * bounds, counts, a trial duration, and several user toggles with their defaults. Most values go
 * through AppPreference, while the trial duration goes through PrefsHelper and is also pushed into
 * PlayerController and a static field. The IP-region switch is parsed once from a stored JSON
 * config and cached.
 */
package com.dalvotix.client.util;

import android.text.TextUtils;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.prefs.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里用来保存应用中的配置信息
 */
public class ConfigManager {
    private ConfigManager() {
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * guarantees a single INSTANCE across threads.
     */
    private static class SingletonHolder {
        static final ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 保存声音的上下边界
     *
     * @param jsonObject
     */
    public void setVoice(JSONObject jsonObject) {
        // A null object is ignored. Keys missing from a non-null object store 0 through optInt,
        // replacing earlier values instead of leaving the getter defaults in place.
        if (jsonObject != null) {
            AppPreference.getInstance().putInt("voiceMin", jsonObject.optInt("min"));
            AppPreference.getInstance().putInt("voiceMax", jsonObject.optInt("max"));
            AppPreference.getInstance().putInt("songcount", jsonObject.optInt("songcount"));
            AppPreference.getInstance().putInt("recordcount", jsonObject.optInt("recordcount"));
            // The trial duration is written to the PrefsHelper store that getTryDuration reads,
            // and is also handed to the player and kept in the static field.
            PrefsHelper.putInt(MyApplication.getContext(), "tryduration", jsonObject.optInt("tryduration"));
            PlayerController.seekTo((long) jsonObject.optInt("tryduration"));
            tryduration = jsonObject.optInt("tryduration");
            PlayerController.seekWithinDuration(tryduration);
        }
    }

    /**
     * Holds the last trial duration passed to setVoice. It stays 0 until setVoice runs, unlike
     * getTryDuration, which defaults to 60000.
     */
    public static long tryduration;

    /**
     * Defaults apply only when no value was ever stored; a stored 0 is returned as 0.
     */
    public int getVoiceMin() {
        return AppPreference.getInstance().getInt("voiceMin", 10000);
    }

    public int getVoiceMax() {
        return AppPreference.getInstance().getInt("voiceMax", 60000);
    }

    public int getSongCount() {
        return AppPreference.getInstance().getInt("songcount", 5);
    }

    public int getRecordCount() {
        return AppPreference.getInstance().getInt("recordcount", 5);
    }

    /**
     * Read from PrefsHelper, not AppPreference, matching where setVoice writes it.
     */
    public int getTryDuration() {
        return PrefsHelper.getInt(MyApplication.getContext(), "tryduration", (int) 60000);
    }

    /**
     * 保存帐号在其他地方登陆状态
     *
     * @param value
     */
    public void setAccountLogout(boolean value) {
        AppPreference.getInstance().putBoolean("accountLogout", value);
    }

    public boolean getAccountLogout() {
        return AppPreference.getInstance().getBoolean("accountLogout", false);
    }

    /***
     * 是否打开弹窗和歌曲显示
     */
    public void setWindowAndSongList(boolean ischecked) {
        AppPreference.getInstance().putBoolean("WindowAndSongList", ischecked);
    }

    public boolean sisWindowAndSongList() {
        return AppPreference.getInstance().getBoolean("WindowAndSongList", true);
    }

    //设置是否关注歌手
    public void setMusicianFollow(boolean ischecked) {
        AppPreference.getInstance().putBoolean("MusicianFollow", ischecked);
    }

    public boolean isMusicianFollow() {
        return AppPreference.getInstance().getBoolean("MusicianFollow", true);
    }

    //动态是否包含听了我的TA
    public void setListenOfMyPage(boolean ischecked) {
        AppPreference.getInstance().putBoolean("ListenOfMyPage", ischecked);
    }

    public boolean isListenOfMyPage() {
        return AppPreference.getInstance().getBoolean("ListenOfMyPage", true);
    }

    //是否使用自己的播放器
    public void setPlayerSupport(boolean isCheck) {
        AppPreference.getInstance().putBoolean("isPlayerSupport", isCheck);
    }

    public boolean isPlayerSupport() {
        return AppPreference.getInstance().getBoolean("isPlayerSupport", true);
    }

    //是否过滤剧情
    public void setDrama(boolean isCheck) {
        AppPreference.getInstance().putBoolean("SongDrama", isCheck);
    }

    public boolean isSongDrama() {
        return AppPreference.getInstance().getBoolean("SongDrama", true);
    }

    //返回是否显示COS
    public boolean isShowCos() {
        return AppPreference.getInstance().getBoolean("ShowCos", false);
    }

    //设置是否显示COS
    public void setShowCos(boolean isCheck) {
        AppPreference.getInstance().putBoolean("ShowCos", isCheck);
    }


    //设置Url
    public void setFxBiUrl(String url) {
        // Null or empty URLs are ignored, so the previously stored URL stays.
        if (!TextUtils.isEmpty(url))
            AppPreference.getInstance().putString("fxBiUrl", url);
    }

    public String getFxBiUri(String defUrl) {
        return AppPreference.getInstance().getString("fxBiUrl", defUrl);
    }

    /**
     * Boxed so that null means the value is not yet computed.
     */
    private static Boolean shouldShowIpRegion;

    public static boolean shouldShowIpRegion(){
        // Computed once per process, so later changes to switch_config are not seen. The
        // "specific" section wins over "general", and only the value 1 means true. Example:
        // {"general":{"display_ip_region":1}} gives true. Empty or malformed config, or a
        // non-numeric value, throws JSONException and leaves false.
        if (shouldShowIpRegion == null) {
            String config = PrefsHelper.getString(MyApplication.getContext(), "switch_config", "");
            shouldShowIpRegion = false;
            JSONObject json = null;
            try {
                json = new JSONObject(config);
                JSONObject specific_json = json.optJSONObject("specific");
                JSONObject general_json = json.optJSONObject("general");
                if (specific_json != null && specific_json.has("display_ip_region")) {
                    shouldShowIpRegion = specific_json.getInt("display_ip_region") == 1;
                } else if (general_json != null && general_json.has("display_ip_region")) {
                    shouldShowIpRegion = general_json.getInt("display_ip_region") == 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shouldShowIpRegion;
    }
}
