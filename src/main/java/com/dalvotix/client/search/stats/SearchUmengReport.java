/*
 * Sends single analytics events for search-page clicks through UmengDataReportUtil.onEvent, one
 * method per event. Each method sends a fixed event id and no extra parameters. Every method is
 * static and keeps no state, so calls may come in any order, and the caller supplies the Context
 * that onEvent needs. The three onReserved methods send nothing.
 */
package com.dalvotix.client.search.stats;

import android.content.Context;

import com.dalvotix.client.util.UmengDataReportUtil;

/**
 * 搜索页面统计
 */
public class SearchUmengReport {
    /**
     * 搜索进入--点击历史搜索
     * @param context
     */
    public static void onHistoryClick(Context context) {
        // Fires one event per call; nothing here filters repeats, so each click is counted.
        UmengDataReportUtil.onEvent(context, "v600_Search_history_click");
    }

    /**
     * 搜索进入--标签按钮点击事件
     * @param context
     */
    public static void onLabelClick(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Search_label");
    }

    /**
     * 单个搜索记录删除
     * @param context
     */
    public static void onHistoryDeleteClick(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Search_history_delect");
    }

    /**
     * 点击第一个标签里的list列表事件
     * @param context
     */
    public static void onOriginalClick(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Search_original");
    }

    /**
     * 第二个标签列表点击
     * @param context
     */
    public static void onCoverClick(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Search_cover");
    }

    /**
     * 第三个标签列表点击
     * @param context
     */
    public static void onSongsheetClick(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Search_songsheet");
    }

    /**
     * 第四个标签列表点击事件
     * @param context
     */
    public static void onCompanyClick(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Search_company");
    }

    /**
     * 播放按钮点击事件--整体搜索
     * @param context
     */
    public static void onPlayClick(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Search_play");
    }

    /**
     * 播放按钮点击事件--点击第一个标签播放
     * @param context
     */
    public static void onOriginalPlayClick(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Search_original_play");
    }

    /**
     * 播放按钮点击事件--点击第二个标签播放
     * @param context
     */
    public static void onCoverPlayClick(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Search_cover_play");
    }

    /**
     * 播放按钮点击事件--点击第三个标签播放
     * @param context
     */
    public static void onCompanyPlayClick(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Search_company_play");
    }

    /**
     * 个人中心点击事件--整体搜索
     * @param context
     */
    public static void onUserHomeClick(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Search_user_home");
    }

    /**
     * 底部搜索入口
     * @param context
     */
    public static void onEntryClick(Context context) {
        // This method and the next two use ids with a different naming pattern from the ones
        // above, and each is sent the same way through onEvent.
        UmengDataReportUtil.onEvent(context, "V663_search_entry_cilck");
    }

    /**
     * 匹配事件
     * @param context
     */
    public static void onMatchEvent(Context context) {
        UmengDataReportUtil.onEvent(context, "V663_search_match");
    }

    /**
     * 互动唱匹配点击事件
     * @param context
     */
    public static void onMatchClick(Context context) {
        UmengDataReportUtil.onEvent(context, "V663_search_match_click");
    }

    /**
     * 预留方法
     * @param context
     */
    public static void onReserved1(Context context) {

    }

    /**
     * 预留方法
     * @param context
     */
    public static void onReserved2(Context context) {

    }

    /**
     * 预留方法
     * @param context
     */
    public static void onReserved3(Context context) {

    }
}
