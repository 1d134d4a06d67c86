/*
 * Lazily created singleton that stores settings from a JSON object and reads them back with
 * defaults. setVoice() writes most values to AppPreferences. The try duration instead goes to
 * PreferenceHelper, a static field and PlayerController, and getTryDuration() reads it from
 * PreferenceHelper.
 */
package com.dalvotix.client.util;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.prefs.PreferenceHelper;

import org.json.JSONObject;

public class ConfigManager {

	// 单例模式
	private ConfigManager() {
	}

	/**
	 * Holder idiom: INSTANCE is built when getInstance() first loads this class, and class
	 * initialisation makes that thread-safe.
	 */
	private static class SingletonHolder {
		static final ConfigManager INSTANCE = new ConfigManager();
	}

	public static ConfigManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * A null object is ignored. optInt yields 0 for a missing or non-numeric key, so a partial
	 * object stores 0 for those keys and the getter defaults no longer apply.
	 */
	public void setVoice(JSONObject jObj) {
		if (jObj != null) {
			AppPreferences.getInstance().putInt("voiceMin",
					jObj.optInt("min"));
			AppPreferences.getInstance().putInt("voiceMax",
					jObj.optInt("max"));
			AppPreferences.getInstance().putInt("songcount",
					jObj.optInt("songcount"));
			AppPreferences.getInstance().putInt("recordcount",
					jObj.optInt("recordcount"));
			PreferenceHelper.putInt(
					MyApplication.getContext(),
					"tryduration",
					jObj.optInt("tryduration"));

			// The player receives the value through both setTryDuration and applyTryDuration, and
			// the static field keeps a copy; getTryDuration() reads the stored preference,
			// defaulting to 60000.
			PlayerController.setTryDuration((long) jObj.optInt("tryduration"));

			tryduration = jObj.optInt("tryduration");
			PlayerController.applyTryDuration((int) tryduration);
		}
	}

	/**
	 * The getter defaults hold only until setVoice() has written that key.
	 */
	public int getVoiceMin() {
		return AppPreferences.getInstance().getInt(
				"voiceMin", 10000);
	}

	public int getVoiceMax() {
		return AppPreferences.getInstance().getInt(
				"voiceMax", 60000);
	}

	public int getSongCount() {
		return AppPreferences.getInstance().getInt(
				"songcount", 5);
	}

	public int getRecordCount() {
		return AppPreferences.getInstance().getInt(
				"recordcount", 5);
	}

	public static long tryduration;
	public int getTryDuration() {
		return PreferenceHelper.getInt(MyApplication.getContext(),
				"tryduration", 60000);
	}

	/** Whether rows show the poster's IP region; on unless the "showIpRegion" preference is false. */
	public static boolean shouldShowIpRegion() {
		return AppPreferences.getInstance().getBoolean("showIpRegion", true);
	}

	/** Whether the home pop-ups and song lists show (moved from the copy under src/). */
	public boolean sisWindowAndSongList() {
		return AppPreferences.getInstance().getBoolean("WindowAndSongList", true);
	}

	public boolean isMusicianFollow() {
		return AppPreferences.getInstance().getBoolean("MusicianFollow", true);
	}

	public boolean isPlayerSupport() {
		return AppPreferences.getInstance().getBoolean("isPlayerSupport", true);
	}

	public String getFxBiUri(String defUrl) {
		return AppPreferences.getInstance().getString("fxBiUrl", defUrl);
	}

	/**
	 * False until setAccountLogout() stores another value.
	 */
	public boolean getAccountLogout() {
		return AppPreferences.getInstance().getBoolean("accountLogout", false);
	}

	public void setAccountLogout(boolean value) {
		AppPreferences.getInstance().putBoolean("accountLogout", value);
	}

}
