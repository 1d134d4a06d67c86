/*
 * Static one-line wrappers, one per tracked action on the ranking screens, so callers need no
 * context or instance.
 */
package com.dalvotix.client.newlive.statistics;

import com.dalvotix.client.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Analytics of the live ranking pages: each method logs one fixed event id through
 * MobclickAgent with MyApplication's context.
 */
public class LiveRankReporter {

    /**
     * Private so the class is used only through its static methods.
     */
    private LiveRankReporter() {
    }

    /**
     * Every report passes through here, so the context and the analytics call are chosen in one
     * place.
     */
    private static void onEvent(String eventId) {
        MobclickAgent.onEvent(MyApplication.getContext(), eventId);
    }

    /** 打开直播排行榜 */
    public static void reportRankPageOpen() {
        onEvent("live_rank_page_open");
    }

    /** 贡献榜tab */
    public static void reportUserRankTabClick() {
        onEvent("live_rank_user_tab");
    }

    /** 歌曲榜送礼 */
    public static void reportSendGift() {
        onEvent("live_rank_send_gift");
    }

    /** 第一个歌曲榜的月榜 */
    public static void reportFirstRankMonthTab() {
        // The first and second song rankings log separate ids for the same tab.
        onEvent("live_rank_first_month");
    }

    /** 第二个歌曲榜的月榜 */
    public static void reportSecondRankMonthTab() {
        onEvent("live_rank_second_month");
    }

    /** 第一个歌曲榜的总榜 */
    public static void reportFirstRankTotalTab() {
        onEvent("live_rank_first_total");
    }

    /** 第二个歌曲榜的总榜 */
    public static void reportSecondRankTotalTab() {
        onEvent("live_rank_second_total");
    }

    /** 贡献榜（类型1）月榜 */
    public static void reportTypeOneMonthTab() {
        // The type one and type two contribution rankings are likewise kept apart, each with a
        // month and a total event.
        onEvent("live_rank_type1_month");
    }

    /** 贡献榜（类型2）月榜 */
    public static void reportTypeTwoMonthTab() {
        onEvent("live_rank_type2_month");
    }

    /** 贡献榜（类型1）总榜 */
    public static void reportTypeOneTotalTab() {
        onEvent("live_rank_type1_total");
    }

    /** 贡献榜（类型2）总榜 */
    public static void reportTypeTwoTotalTab() {
        onEvent("live_rank_type2_total");
    }
}
