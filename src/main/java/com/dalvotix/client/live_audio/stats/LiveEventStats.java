package com.dalvotix.client.live_audio.stats;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Each method logs one fixed event id through MobclickAgent, using MyApplication's context rather
 * than a caller-supplied one.
 */
public class LiveEventStats extends UmentStatisticsUtils {

    /**
     * 直播请求
     */
    public static void sendLiveRequestEvent(){
        MobclickAgent.onEvent(MyApplication.getContext(), "v641_live_request");
    }

    /**
     * 直播间礼物充值
     */
    public static void sendRoomGiftRechargeEvent(){
        MobclickAgent.onEvent(MyApplication.getContext(), "v662_room_gift_recharge");
    }

    /**
     * 推送直播间
     */
    public static void sendPushLiveRoomEvent(){
        MobclickAgent.onEvent(MyApplication.getContext(), "v662_push_live_room");
    }

}
