/*
 * Reports comment-page actions (support, collect, share, download) as analytics events. Each
 * static method sends one fixed event ID through MobclickAgent with the application context, so it
 * can be called from any screen without an instance.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 评论页点击统计
 */

public class CommentStatistics extends UmentStatisticsUtils {

    /**
     * 统计点赞
     */
    public static void trackSupport(){
        MobclickAgent.onEvent(MyApplication.getContext(),"V660_commentpage_support");
    }

    /**
     * 统计收藏
     */
    public static void trackCollect(){
        MobclickAgent.onEvent(MyApplication.getContext(),"V660_commentpage_collect");
    }

    /**
     * 统计分享
     */
    public static void trackShare(){
        MobclickAgent.onEvent(MyApplication.getContext(),"V660_commentpage_share");
    }

    /**
     * 统计下载
     */
    public static void trackDownload(){
        MobclickAgent.onEvent(MyApplication.getContext(),"V660_commentpage_download");
    }
}
