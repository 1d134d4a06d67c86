package com.dalvotix.client.find;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Analytics events of a dynamic's detail page: the share panel opened, a comment sent, the
 * dynamic's song played.
 */
public class DialogUtil {

    public static void logShare(Context context) {
        MobclickAgent.onEvent(context, "dynamic_detail_share");
    }

    public static void logCommentSent(Context context) {
        MobclickAgent.onEvent(context, "dynamic_detail_comment_sent");
    }

    public static void logPlay(Context context) {
        MobclickAgent.onEvent(context, "dynamic_detail_play");
    }
}
