/*
 * Sends song detail page actions to Umeng analytics as fixed event IDs, using the application
 * context so callers pass none.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 歌曲详情页的埋点统计类
 */
public class SongDetailTracker extends UmentStatisticsUtils {
    public static void trackCommendClick() {
        MobclickAgent.onEvent(MyApplication.getContext(), "v620_Songdetails_commendclick");
    }

    public static void trackRecharge() {
        MobclickAgent.onEvent(MyApplication.getContext(), "v620_Songdetails_recharge");
    }

    public static void trackCommendLike() {
        MobclickAgent.onEvent(MyApplication.getContext(), "v620_Songdetails_commendlike");
    }

    public static void trackCollect(int type) {
        // The int type goes out as the event's label string, e.g. 3 is sent as "3", so each type
        // value is counted as its own label under one event.
        MobclickAgent.onEvent(MyApplication.getContext(), "v640_Songdetails_collect", String.valueOf(type));
    }
}
