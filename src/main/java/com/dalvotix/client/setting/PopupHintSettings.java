package com.dalvotix.client.setting;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.prefs.PrefsHelper;

/**
 * Whether the player still shows its small hints over the lyric page and over the danmu page.
 * Each shows until the user closes it; closing is kept.
 */
public class PopupHintSettings {

    public static boolean shouldShowLyricHint() {
        return PrefsHelper.getBoolean(MyApplication.getContext(), "popupHintLyric", true);
    }

    public static void setShowLyricHint(boolean show) {
        PrefsHelper.putBoolean(MyApplication.getContext(), "popupHintLyric", show);
    }

    public static boolean shouldShowDanmuHint() {
        return PrefsHelper.getBoolean(MyApplication.getContext(), "popupHintDanmu", true);
    }

    public static void setShowDanmuHint(boolean show) {
        PrefsHelper.putBoolean(MyApplication.getContext(), "popupHintDanmu", show);
    }
}
