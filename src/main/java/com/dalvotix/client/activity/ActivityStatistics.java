/*
 * Reports fixed analytics events, one event id per static method, taking the context from
 * BaseApplication and mostly sending through MobclickAgent.onEvent. The comment-click report
 * instead builds a one-entry attribute map and goes through UmengDataReportUtil. The app-open
 * report uses MyApplication's context and UmsDataReportUtil. Nothing is stored between calls, so
 * the methods can run in any order.
 */
package com.dalvotix.client.activity;

import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.dalvotix.client.util.UmsDataReportUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟活动统计
 */
public class ActivityStatistics extends UmentStatisticsUtils{

    /**
     * 进入官方赛
     */
    public static void reportOfficialMatch(){
        MobclickAgent.onEvent(BaseApplication.getBaseContext(),"v660_whole_Interaction_officialmatch");
    }
    /**
     * 进入众筹
     */
    public static void reportCrowdfunding(){
        MobclickAgent.onEvent(BaseApplication.getBaseContext(),"v660_whole_Interaction_crowdfunding");
    }

    /**
     * 进入自创活动
     */
    public static void reportSelfActivity(){
        MobclickAgent.onEvent(BaseApplication.getBaseContext(),"v660_whole_Interaction_selfactivity");
    }

    /**
     * 创建活动
     */
    public static void reportCreateActivity(){
        MobclickAgent.onEvent(BaseApplication.getBaseContext(),"v660_whole_Interaction_creatactivity");
    }

    /**
     * 我的活动按钮
     */
    public static void reportMyActivity(){
        MobclickAgent.onEvent(BaseApplication.getBaseContext(),"v660_myhome_myactivity");
    }

    /**
     * 活动
     */
    public static void reportMyActivityJoin(){
        MobclickAgent.onEvent(BaseApplication.getBaseContext(),"v660_myhome_myactivity_join");
    }

    /**
     * 已参加众筹
     */
    public static void reportJoinCrowd(){
        MobclickAgent.onEvent(BaseApplication.getBaseContext(),"v660_myhome_myactivity_joincrowd");
    }
    /**
     * 创建的活动
     */
    public static void reportMyActivityCreate(){
        MobclickAgent.onEvent(BaseApplication.getBaseContext(),"v660_myhome_myactivity_create");
    }

    /**
     * 评论点击量，统计id为V665_whole_commentclick
     */
    public static void reportCommentClick(String type, String state){
        // The caller's type becomes the single map key and state its value, so each call sends
        // exactly one attribute; a null type or state is stored as given, since HashMap accepts
        // null keys and values.
        HashMap<String,String> map=new HashMap<>();
        map.put(type,state);
        UmengDataReportUtil.onEvent(BaseApplication.getBaseContext(),"V665_whole_commentclick", map);
    }

    /**
     * Unlike the other reports, this one takes MyApplication's context and a separate reporting
     * utility instead of MobclickAgent.
     */
    public static void reportOpenApp() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_V670_openapp");
    }
}
