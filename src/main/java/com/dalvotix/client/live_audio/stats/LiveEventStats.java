/*
 * Static helpers that each report one named analytics event through Umeng's MobclickAgent, using
 * the application context from MyApplication. Each method sends a single fixed event id with no
 * extra attributes. Umeng counts events by that id string, so changing an id makes it count as a
 * separate event. The class extends UmentStatisticsUtils but calls none of its members.
 */
package com.dalvotix.client.live_audio.stats;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

public class LiveEventStats extends UmentStatisticsUtils {

    /**
     * 直播请求
     */
    public static void sendLiveRequestEvent(){
        // Ids carry differing prefixes (v641_, v662_, live_). Keep each string exactly as it is so
        // counts stay in one series.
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

    /**
     * 发红包
     */
    public static void onSendRedEnvelope(){
        MobclickAgent.onEvent(MyApplication.getContext(), "live_send_red_envelope");
    }

    /**
     * 选择伴奏
     */
    public static void onAccompanimentSelected(){
        MobclickAgent.onEvent(MyApplication.getContext(), "live_accompaniment_selected");
    }

    /**
     * 开始直播
     */
    public static void onStartClick(){
        MobclickAgent.onEvent(MyApplication.getContext(), "live_start_click");
    }

    /**
     * 无麦克风开始直播
     */
    public static void onStartWithoutMic(){
        MobclickAgent.onEvent(MyApplication.getContext(), "live_start_without_mic");
    }

    /**
     * 发布直播预告
     */
    public static void onPublishTrailer(){
        MobclickAgent.onEvent(MyApplication.getContext(), "live_publish_trailer");
    }

}
