/*
 * Reports live-room user actions to the Umeng analytics SDK. Each static method sends one fixed
 * event id through MobclickAgent.onEvent with the caller's Context and returns nothing.
 */
package com.dalvotix.client.live.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class LiveStatistics {

    /**
     * *充值按钮点击
     */
    public static void trackGiftRecharge(Context context) {
        // The id string is the event's identity in the reports, so changing it counts the action
        // as a different event.
        MobclickAgent.onEvent(context, "v600_room_gift_recharge");

    }

    /**
     * *弹幕列表点赞
     */
    public static void trackBarragePraiseClick(Context context) {
        MobclickAgent.onEvent(context, "v600_room_barragelist_praiseclick");

    }

    /**
     * *直播间预告中头像点击
     */
    public static void trackHeadClick(Context context) {
        MobclickAgent.onEvent(context, "v600_livepreview_headclick");

    }

    /**
     * *直播间预告中单个日期某一天点击
     */
    public static void trackDateClick(Context context) {
        MobclickAgent.onEvent(context, "v600_livepreview_dateclick");

    }


}
