package com.dalvotix.client;

import com.umeng.analytics.MobclickAgent;

/**
 * Page-visit counters of the app's screens.
 */
public class AppStatistics {

    /** The song detail screen was opened. */
    public static void onMusicDetail() {
        MobclickAgent.onEvent(MyApplication.getContext(), "musicDetailCount");
    }
}
