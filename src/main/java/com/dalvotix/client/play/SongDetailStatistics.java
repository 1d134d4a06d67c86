/*
 * Sends song-detail page analytics events through MobclickAgent with the application context; each
 * static method fires one fixed event ID.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 歌曲详情页点击统计
 */

public class SongDetailStatistics extends UmentStatisticsUtils {

    public static void trackComment(){
        MobclickAgent.onEvent( MyApplication.getContext(), "v620_Songdetails_commendclick");
    }

    public static void trackRecharge(){
        MobclickAgent.onEvent( MyApplication.getContext(), "v620_Songdetails_recharge");
    }

    public static void trackCollectWithCount(int count){
        // The count is sent as the event's label string, e.g. a count of 3 is sent as "3", so each
        // distinct count shows up as its own label value.
        MobclickAgent.onEvent( MyApplication.getContext(), "v640_Songdetails_collect",String.valueOf(count));
    }
}
