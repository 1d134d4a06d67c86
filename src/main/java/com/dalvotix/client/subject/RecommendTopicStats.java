/*
 * Reports recommended-topic clicks to Umeng analytics through static methods that each send one
 * event, using the application context.
 */
package com.dalvotix.client.subject;

import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 推荐话题点击上报
 */

public class RecommendTopicStats extends UmentStatisticsUtils {


    /**
     * 推荐话题-点击“更多”
     */
    public static void recordMoreClick() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V6673_recommend_topic_more");
    }

    /**
     * 点击话题
     */
    public static void recordTopicClick(String topic) {
        // A null or empty topic falls back to the event without a label, so the click is still
        // counted.
        if (!TextUtils.isEmpty(topic)) {
            MobclickAgent.onEvent(MyApplication.getContext(), "V6673_recommend_topic_click", topic);
        } else {
            MobclickAgent.onEvent(MyApplication.getContext(), "V6673_recommend_topic_click");
        }
    }

}
