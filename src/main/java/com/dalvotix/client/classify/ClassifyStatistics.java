/*
 * Static helpers that send classify-page analytics events through MobclickAgent, using the
 * application context and a fixed event id per method. Most attach one string label. tabClick and
 * bannerClick instead attach a one-entry attribute map, and bannerClick sends its event through
 * UmengDataReportUtil rather than calling MobclickAgent directly.
 */
package com.dalvotix.client.classify;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * - 分类 -
 */
public class ClassifyStatistics  extends UmentStatisticsUtils {
    /**
     *  编辑推荐歌曲播放
     */
    public static void recommendPlay(){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sort_recommend_play");
    }

    /**
     *  标签侧滑统计
     */
    public static void tabClick(String value,String key){
        // The caller chooses the attribute name as well as its value; for example, tabClick("hot",
        // "tab") sends the map {tab: hot}.
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sort_tabclick", map);
    }

    /**
     *  热门歌曲播放
     */
    public static void hotMusicPlay(String classifyName){
        // The category name travels as the event's single label string, as in the other play
        // events here.
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sort_hotmusic_play", classifyName);
    }

    /**
     *  新歌推荐--播放
     */
    public static void newMusicPlay(String classifyName){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sort_newmusic_play", classifyName);
    }

    /**
     *  歌单推荐--播放
     */
    public static void subscriptionSongsheetPlay(String classifyName){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sort_subscription_songsheet", classifyName);
    }

    /**
     *  侧滑--纯音乐榜/热门榜推荐--走马灯
     */
    public static void sortRank(String s){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sortrank", s);
    }

    /**
     *  侧滑--纯音乐榜/热门榜推荐--播放
     */
    public static void sortRankPlay(String classifyName){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sortrank_play", classifyName);
    }

    /**
     *  侧滑--订阅--播放
     */
    public static void sortSubscriptionPlay(String s){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sortsubscription_play", s);
    }
    /**
     *  歌单推荐
     */
    public static void recommendMusicPlay(String from) {
        MobclickAgent.onEvent(MyApplication.getContext(), "V659_sort_recommondmusic_play",from);
    }

    /**
     *  全部分类里点击MV
     */
    public static void wholeSortMv() {
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_whole_sort_MV1");
    }

    /**
     * banner 广告点击统计
     * @param id banner id
     * @param url banner url
     */
    public static void bannerClick(String id,String url) {
        // The banner id becomes the attribute name and its url the value, so each banner reports
        // under its own key.
        Map<String, String> map = new HashMap<>();
        map.put(id, url);
        // Sent through UmengDataReportUtil, not MobclickAgent directly like the other events in
        // this class.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V665_sort_banner_click", map);
    }
}
