/*
 * Reports user actions on the comment detail page as analytics events through Umeng's
 * MobclickAgent. Each static method sends one fixed event ID with the application-wide context, so
 * callers need no Context of their own. No state is kept, and the methods can be called in any
 * order and from any place where the application context has been set.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 评论详情页的埋点统计类
 */
public class CommentPageTracker extends UmentStatisticsUtils {
    //赞
    public static void trackSupport() {
        // The event ID is sent exactly as written; changing the string makes the analytics side
        // count it as a different event, so renames split the history.
        MobclickAgent.onEvent(MyApplication.getContext(), "V660_commentpage_support");
    }

    //收藏
    public static void trackCollect() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V660_commentpage_collect");
    }

    //分享
    public static void trackShare() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V660_commentpage_share");
    }

    //下载
    public static void trackDownload() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V660_commentpage_download");
    }

    //评论点赞
    public static void trackCommentLike() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V660_commentpage_commentlike");
    }

    //评论回复
    public static void trackCommentReply() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V660_commentpage_commentreply");
    }

    //点击评论
    public static void trackCommentClick() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V660_commentpage_commentclick");
    }

    //发表评论
    public static void trackCommentSend() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V660_commentpage_commentsend");
    }
}
