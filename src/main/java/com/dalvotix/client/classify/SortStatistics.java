/*
 * Static helpers that each send one named analytics event for the classify screens. Each event
 * carries no payload, a single string value or a one-entry map. Every call takes the context from
 * MyApplication, so callers need no context of their own.
 */
package com.dalvotix.client.classify;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SortStatistics extends UmentStatisticsUtils {

    public static void reportRecommendPlay(){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sort_recommend_play");
    }

    /**
     * The type string is sent as the event's single value.
     */
    public static void reportSubscription(String subcriptiontype){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sort_subscription",subcriptiontype);
    }

    /**
     * The map's key is kindname and its value is subcriptiontype, the reverse of the parameter
     * order; each event carries exactly one pair.
     */
    public static void reportTabClick(String subcriptiontype,String kindname){
        Map<String, String> sort_tabclick = new HashMap<>();
        sort_tabclick.put(kindname, subcriptiontype);
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sort_tabclick", sort_tabclick);
    }

    public static void reportHotMusicPlay(String songid){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sort_hotmusic_play", songid);
    }

    public static void reportNewMusicPlay(String songid){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sort_newmusic_play", songid);
    }

    public static void reportSubscriptionSongSheet(String songsheetid){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sort_subscription_songsheet", songsheetid);
    }

    public static void reportRank(String rankid){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sortrank", rankid);
    }

    public static void reportRankPlay(String songid){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sortrank_play", songid);
    }

    public static void reportSubscriptionPlay(String songid){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_sortsubscription_play", songid);
    }

    public static void reportRecommendMusicPlay(String songid){
        MobclickAgent.onEvent(MyApplication.getContext(), "V659_sort_recommondmusic_play", songid);
    }

    public static void reportWholeMv(){
        MobclickAgent.onEvent(MyApplication.getContext(), "v657_whole_sort_MV1");
    }

    /**
     * Unlike the other helpers, this one sends through UmengDataReportUtil instead of calling
     * MobclickAgent directly.
     */
    public static void reportBannerClick(String key, String name){
        Map<String, String> sort_tabclick = new HashMap<>();
        sort_tabclick.put(key, name);
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V665_sort_banner_click", sort_tabclick);
    }
}
