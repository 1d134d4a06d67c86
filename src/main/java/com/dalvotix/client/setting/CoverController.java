package com.dalvotix.client.setting;

import android.content.Context;

import com.dalvotix.client.util.ToolUtils;

/**
 * Tips shown over the settings screens.
 */
public class CoverController {

    /** Tells the user which playback quality is now in use, e.g. "清晰音质". */
    public static void showQualityTip(Context context, String qualityName) {
        ToolUtils.showToast(context, "播放音质已切换为" + qualityName);
    }
}
