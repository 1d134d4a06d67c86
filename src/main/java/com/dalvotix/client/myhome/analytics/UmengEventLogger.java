/*
 * Sends fixed-name Umeng count events, using the application context, for actions on the personal
 * home page and the dynamic-edit screen. Each method takes no arguments and sends exactly one
 * event whose name is a string constant, so callers need no setup or call order beyond the
 * application context being available.
 */
package com.dalvotix.client.myhome.analytics;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Umeng onEvent 数据
 */
public class UmengEventLogger {

    /**
     * Every method down to reportDynamicEditPublishWithoutCard passes its event name straight to
     * MobclickAgent.onEvent with the application context, so it can be called from any screen
     * without holding an Activity.
     */
    public static void reportMyRecommendedCardUse() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_myhome_myrecommendedcard_use");
    }

    public static void reportMyRecommendedCardHistory() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_myhome_myrecommendedcard_history");
    }

    public static void reportNewsBeRecommended() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_myhome_news_berecommended");
    }

    public static void reportAgentIntroduction() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_whole_agentintroduction");
    }

    public static void reportSetBeRecommendedClose() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_myhome_news_set_berecommended_close");
    }

    public static void reportSetShareClose() {
        MobclickAgent.onEvent(MyApplication.getContext(), "v664_myhome_set_share_close1");
    }

    public static void reportDynamicEditHowToUse() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_dynamic_edit_howtouse");
    }

    public static void reportDynamicEditTickRecommendedCard() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_dynamic_edit_tickrecommendedcard");
    }

    public static void reportDynamicEditPublishHowToUse() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_dynamic_edit_publish_howtouse");
    }

    public static void reportDynamicEditPublishWithoutCard() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V662_dynamic_edit_publish_withoutcard");
    }

    /**
     * Unlike the methods above, this one routes through UmengDataReportUtil.onEvent rather than
     * calling MobclickAgent directly, so whatever that helper adds or filters applies only to this
     * event.
     */
    public static void reportDynamicEditChooseTopic() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V665_dynamicedit_choosetopic");
    }

}
