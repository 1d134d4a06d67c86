/*
 * Stores skin settings in one private SharedPreferences file. It covers the custom skin path, a
 * saved skin color and a night flag, and also holds two mutable static fields for process-wide
 * state. isAllowed is a pure helper used by the attribute handlers to filter attribute names.
 */
package com.zaltatro.common.skin.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinPrefs {
	private static final String PRE_FILE = "sing_skin_pref";
	private static final String PRE_KEY_SKIN_COLOR = "skinColor";
	private static final String PRE_KEY_SKIN_NIGHT = "skinNight";
	private static final String PRE_KEY_USE_CUSTOM_SKIN = "music_skin_custom_path";
	public static int cachedColor;
	/**
	 * Updated by setSkinNight, but isSkinNight reads storage rather than this field.
	 */
	public static boolean nightMode;

	public static String getCustomSkinPath(Context context) {
		return getString2(context, PRE_KEY_USE_CUSTOM_SKIN, null);
	}

	public static void setCustomSkinPath(Context context, String key) {
		// Passing null removes the key, because SharedPreferences treats a null string that way.
		putString(context, PRE_KEY_USE_CUSTOM_SKIN, key);
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return edit.commit();
	}

	public static String getString2(Context context, String key, String defValue) {
		SharedPreferences pref = context.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		return pref.getString(key, defValue);
	}

	public static boolean isAllowed(String attrName, String[] allowedAttrs) {
		// A null or empty list accepts every name; otherwise only listed names pass, e.g. {"
		// textColor "} accepts "textColor".
		if (allowedAttrs == null || allowedAttrs.length == 0) {
			return true;
		}
		boolean isAllowed = false;
		for (String name : allowedAttrs) {
			if (name != null && name.trim().equals(attrName)) {
				isAllowed = true;
				break;
			}
		}
		return isAllowed;
	}

	public static int getSkinColor(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		// Returns -1 when no color has been saved.
		return pref.getInt(PRE_KEY_SKIN_COLOR, -1);
	}

	public static boolean isSkinNight(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		return pref.getBoolean(PRE_KEY_SKIN_NIGHT, false);
	}

	public static void setSkinNight(Context context, boolean night) {
		// The static field is set before the write, so it changes even if commit fails.
		nightMode = night;
		SharedPreferences pref = context.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		pref.edit().putBoolean(PRE_KEY_SKIN_NIGHT, night).commit();
	}
}
