/*
 * Static reporting helpers for the interaction screens: each method sends one fixed event key to
 * UmengDataReportUtil with the application context from MyApplication, so callers need no Context
 * of their own. Most events carry no payload. The content-recommend events pass a caller-supplied
 * tab position string through unchanged. The recommended-follow event sends a map of attributes
 * plus an int value through onEventValue.
 */
package com.dalvotix.client.interaction;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;

import java.util.HashMap;

public class InteractionUmengStats extends UmentStatisticsUtils {

    /**
     * Sends the master-song-play event key with no extra data, like most helpers here.
     */
    public static void reportMasterSongPlay(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V660_dynamic_master_song_play");
    }
    //话题卡片-出现
    public static void reportHotTopicDisplay(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V665_dynamic_hottopic_display");
    }
    //动态-话题卡片点击
    public static void reportHotTopicClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V665_dynamic_hottopic_click");
    }
    //动态-话题卡片更多话题点击
    public static void reportHotTopicMore(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V665_dynamic_hottopic_more");
    }
    //内容推荐-出现
    public static void reportContentRecommendDisplay(String mTabPostion){
        // The tab position string is passed as-is as the event's extra value; the click and close
        // variants below use the same argument in the same way.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V665_dynamic_contentrecommend_display", mTabPostion);
    }
    //内容推荐--点击
    public static void reportContentRecommendClick(String mTabPostion){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V665_dynamic_contentrecommend_click", mTabPostion);
    }
    //内容推荐--关闭
    public static void reportContentRecommendClose(String mTabPostion){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V665_dynamic_contentrecommend_close", mTabPostion);
    }
    //话题列表-点击
    public static void reportTopicListClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V665_topiclist_click");
    }

    //我的设置-内容推荐-关闭
    public static void reportMySetupContentRecommendClose(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V665_my_setup_contentrecommend_close");
    }

    //推荐关注-关注
    public static void reportNewUserFollow(HashMap<String,String> hashMap, int value){
        // Unlike the other helpers this one calls onEventValue, forwarding the caller's attribute
        // map and numeric value; the map is handed on here without being copied.
        UmengDataReportUtil.onEventValue(MyApplication.getContext(),"V668_interaciton_newuser_follow", hashMap,value);
    }

    //推荐关注-换一批
    public static void reportNewUserChange(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V668_interaciton_newuser_change");
    }

    //兴趣关注
    public static void reportInterestFollow(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V668_interaciton_interest_follow");
    }
}
