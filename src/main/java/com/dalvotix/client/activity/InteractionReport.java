/*
 * Static helpers that record user-interaction analytics events, with each method sending one fixed
 * event name. Eight of the ten pass the base application context straight to
 * MobclickAgent.onEvent. reportComment sends a one-entry attribute map through
 * UmengDataReportUtil. reportAppOpen goes through UmsDataReportUtil using MyApplication's context
 * instead. No state is kept between calls.
 */
package com.dalvotix.client.activity;

import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.dalvotix.client.util.UmsDataReportUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class InteractionReport extends UmentStatisticsUtils {

    /**
     * 互动-官方赛事
     */
    public static void reportOfficialMatch() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "v660_whole_Interaction_officialmatch");
    }

    /**
     * 互动-众筹
     */
    public static void reportCrowdfunding() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "v660_whole_Interaction_crowdfunding");
    }

    /**
     * 互动-自主活动
     */
    public static void reportSelfActivity() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "v660_whole_Interaction_selfactivity");
    }

    /**
     * 互动-发起活动
     */
    public static void reportCreateActivity() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "v660_whole_Interaction_creatactivity");
    }

    /**
     * 我的-点击我的活动
     */
    public static void reportMyActivity() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "v660_myhome_myactivity");
    }

    /**
     * 我的-点击我的活动-我参与的活动
     */
    public static void reportJoinActivity() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "v660_myhome_myactivity_join");
    }

    /**
     * 我的-点击我的活动-参与的众筹活动
     */
    public static void reportJoinCrowd() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "v660_myhome_myactivity_joincrowd");
    }

    /**
     * 我的-点击我的活动-我发起的
     */
    public static void reportCreateMyActivity() {
        MobclickAgent.onEvent(BaseApplication.getBaseContext(), "v660_myhome_myactivity_create");
    }

    /**
     * 评论点击
     */
    public static void reportComment(String key, String value) {
        // A fresh map is built on every call and holds only the caller's single pair. HashMap
        // accepts a null key or value, so such nulls are passed on as given.
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        // The event name is fixed while the caller picks the attribute. For example,
        // reportComment("from", "home") sends this event with the map {from=home}.
        UmengDataReportUtil.onEvent(BaseApplication.getBaseContext(), "V665_whole_commentclick", map);
    }

    /**
     * app启动事件
     */
    public static void reportAppOpen() {
        // Unlike the other events, this one uses a different reporting helper and takes its
        // context from MyApplication rather than BaseApplication.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_V670_openapp");
    }
}
