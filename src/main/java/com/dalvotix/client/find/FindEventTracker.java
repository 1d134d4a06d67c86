package com.dalvotix.client.find;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Analytics events of the find feeds: opening a post's detail from the square feed or from the
 * following feed.
 */
public class FindEventTracker {

    public static void onGroupDynamicDetail(Context context) {
        MobclickAgent.onEvent(context, "find_square_dynamic_detail");
    }

    public static void onDynamicDetail(Context context) {
        MobclickAgent.onEvent(context, "find_dynamic_detail");
    }
}
