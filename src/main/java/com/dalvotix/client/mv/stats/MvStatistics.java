/*
 * Static one-line reporters, each sending one fixed umeng event through the application context.
 * Nothing is counted or kept here, so every call is independent of the others.
 */
package com.dalvotix.client.mv.stats;

import com.dalvotix.client.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * MV click and playback events, sent to umeng like MvAnalytics (a playback error uses the same
 * event as MvAnalytics.reportMvError).
 */
public class MvStatistics {

    public static void reportPlayError() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MV_Error");
    }

    public static void reportPlayComplete() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MV_Play_Complete");
    }

    public static void reportFirstPageMvClick() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MV_FirstPage_Click");
    }

    /**
     * Each first-page mode has its own event id, so the two modes are counted apart from each
     * other and from reportFirstPageMvClick.
     */
    public static void reportFirstPageMvClickModeOne() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MV_FirstPage_Click_Mode1");
    }

    public static void reportFirstPageMvClickModeTwo() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MV_FirstPage_Click_Mode2");
    }

    public static void reportOtherMvItemClick() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MV_Other_Click");
    }
}
