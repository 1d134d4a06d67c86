/*
 * Follows the same pattern as the Umeng helpers but goes through UmsDataReportUtil: each static
 * method posts one fixed event key, with no payload, using the application context. The events
 * cover the choose-musician flow (open, follow, search, pick from search results) and the follow
 * button on the new trends page.
 */
package com.dalvotix.client.interaction;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

public class InteractionUmsStats {

    public static void reportChooseMusician(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_dynamic_choosemusician");
    }

    public static void reportChooseMusicianFollow(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_dynamic_choosemusician_follow");
    }

    public static void reportChooseMusicianSearch(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_dynamic_choosemusician_search");
    }

    public static void reportChooseMusicianSearchListChoose(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_dynamic_choosemusician_searchlist_choose");
    }

    /**
     * 新动态页关注按钮点击事件
     */
    public static void reportNewTrendsFollow(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v691_newtrends_follow");
    }


}
