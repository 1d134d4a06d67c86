/*
 * Sends a single analytics event through MobclickAgent, using the application context, when the
 * splash ad is tapped.
 */
package com.dalvotix.client.splash;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

public class SplashStatistics extends UmentStatisticsUtils {
    public static void onAdClick(){
        MobclickAgent.onEvent(MyApplication.getContext(),"v602_StartAD_click");
    }
}
