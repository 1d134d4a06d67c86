/*
 * Sends MV play-page and MV-tab usage events to Umeng analytics through static, stateless methods
 * that all take the application context from MyApplication. Most methods fire a plain counted
 * event through MobclickAgent.onEvent. The timing methods attach a numeric value with onEventValue
 * and a fixed attribute map. Share reporting goes through UmengDataReportUtil, with the share type
 * as an attribute. No call order is needed, and each call builds its own map, so callers share no
 * state.
 */
package com.dalvotix.client.mv.analytics;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Mv数据上报封装此类会被调用使用
 */

public class MvAnalytics {

    /**
     * Counts an error with no attributes or label, so every error is recorded under one event with
     * nothing to tell the cases apart.
     */
    public static void reportMvError() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MV_Error");
    }

    public static void reportShare(String shareType) {
        // The share type becomes the only attribute, under the key shareType, and it is put in
        // without any check. This is the one event here routed through UmengDataReportUtil rather
        // than MobclickAgent.
        Map<String, String> map = new HashMap<>();
        map.put("shareType", shareType);
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V664_MVplaypage_share1", map);
    }

    public static void reportPreparedTime(int duration) {
        Map<String, String> map = new HashMap<>();
        // The attribute map is fixed ("mv" to "mv_time"), so duration is the only part that
        // changes, passed as the event's numeric value. For example, a call with 1500 records the
        // value 1500 under this event.
        map.put("mv", "mv_time");
        MobclickAgent.onEventValue(MyApplication.getContext(), "V662_MV_Prepared_Time", map, duration);
    }

    public static void reportWholeTime(int time) {
        Map<String, String> map = new HashMap<>();
        map.put("mv", "mv_time");
        // The same map and time are sent under two event ids in turn, so one call adds one sample
        // to each. Removing either line leaves that series without data.
        MobclickAgent.onEventValue(MyApplication.getContext(), "V662_whole_MVplaypage", map, time);
        MobclickAgent.onEventValue(MyApplication.getContext(), "V662_whole_MVplaypage1", map, time);
    }

    public static void reportFullscreenClick(int time) {
        Map<String, String> map = new HashMap<>();
        map.put("mv", "mv_time");
        // As in reportWholeTime, one call yields two events that carry the same value and
        // attributes.
        MobclickAgent.onEventValue(MyApplication.getContext(), "V662_MVplaypage_fullscreen_click", map, time);
        MobclickAgent.onEventValue(MyApplication.getContext(), "V662_MVplaypage_fullscreen_click1", map, time);
    }

    public static void reportFollow() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_follow");
    }

    public static void reportMore() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_more");
    }

    public static void reportLike() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_like");
    }

    public static void reportCollection() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_collection");
    }

    public static void reportComment() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_comment");
    }

    public static void reportLock() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_lock");
    }

    public static void reportSwitch() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_switch");
    }

    public static void reportOtherMvPlay() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_otherMV_play");
    }

    public static void reportOtherMvMore() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_otherMV_more");
    }

    public static void reportOtherMvMorePlay() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_otherMV_more_play");
    }

    public static void reportCommentLike() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_comment_like");
    }

    public static void reportCommentClick() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_comment_click");
    }

    public static void reportCommentSend() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_MVplaypage_comment_send");
    }

    public static void reportRecommendTab() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_MV_recommendtab");
    }

    public static void reportPopularTab() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_MV_populartab");
    }

    public static void reportNewTab() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_MV_newtab");
    }

    public static void reportTabSwitch(String tabName) {
        // The three-argument onEvent records tabName as the event label. All tabs therefore share
        // one event id split by label, unlike the reportXxxTab methods, which each use their own
        // id.
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_MV_switch", tabName);
    }

    public static void reportRecommendTabPlay() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_MV_recommendtab_play");
    }

    public static void reportNewTabPlay() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_MV_newtab_play");
    }

    public static void reportPopularTabPlay() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_MV_populartab_play");
    }

    public static void reportWholeMvPlay() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V663_whole_MVplay");
    }

}
