/*
 * Stores skin settings in one private SharedPreferences file through static methods that take a
 * Context: a custom skin path string, a night-mode flag and a skin color int. Writes use commit(),
 * so they reach disk before the call returns. setSkinNight also copies the flag into the static
 * skinNight field, which can be read without a Context. containsName is the name filter the
 * attribute handlers use before recording an attribute.
 */
package com.zaltatro.common.skin.attr;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SkinPrefs {

	private static final String PREF_NAME = "sing_skin_pref";

	private static final String KEY_SKIN_NIGHT_MODE = "skinNight";
	private static final String KEY_CUSTOM_SKIN_PATH = "music_skin_custom_path";
	private static final String KEY_SKIN_COLOR = "skinColor";

	public static boolean skinNight = false;

	public static int skinColor;

	public static String getCustomPath(Context context) {
		return getString(context, KEY_CUSTOM_SKIN_PATH, null);
	}

	public static void setCustomPath(Context context, String customSkinPath) {
		putString(context, KEY_CUSTOM_SKIN_PATH, customSkinPath);
	}

	/**
	 * Returns commit()'s result, which is false when the write could not be persisted.
	 */
	public static boolean putString(Context context, String prefKey, String prefValue) {
		SharedPreferences.Editor mEditor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		mEditor.putString(prefKey, prefValue);
		return mEditor.commit();
	}

	public static String getString(Context context, String prefKey, String defaultValue) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(prefKey, defaultValue);
	}

	/**
	 * 列表为空时视为包含任意名称
	 */
	public static boolean containsName(@NonNull String targetName, @Nullable String[] whiteAndBlackList) {
		// For example, containsName("textColor", null) is true, so a missing or empty list lets
		// every attribute name through.
		if (whiteAndBlackList == null || whiteAndBlackList.length == 0) {
			return true;
		}

		for (String item : whiteAndBlackList) {
			// Items are trimmed but targetName is not, so the item " textColor " matches
			// "textColor". Null items are skipped.
			if (item != null && item.trim().equals(targetName)) {
				return true;
			}
		}

		return false;
	}

	public static int getSkinColor(Context context) {
		// Returns -1 when no color has been stored under KEY_SKIN_COLOR.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_SKIN_COLOR, -1);
	}

	public static boolean isSkinNight(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_SKIN_NIGHT_MODE, false);
	}

	public static void setSkinNight(Context context, boolean mode) {
		skinNight = mode;
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_SKIN_NIGHT_MODE, mode).commit();
	}
}
