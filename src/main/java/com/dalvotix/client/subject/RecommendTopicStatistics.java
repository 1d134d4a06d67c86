/*
 * Records two recommended-topic events through MobclickAgent with the application context: a plain
 * "more" click, and a topic click that carries the topic name as its value when there is one.
 */
package com.dalvotix.client.subject;

import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 推荐话题模块统计
 * */
public class RecommendTopicStatistics extends UmentStatisticsUtils {

    /**
     * 点击更多
     */
    public static void recordMoreClick() {
        MobclickAgent.onEvent(MyApplication.getContext(), "V6673_recommend_topic_more");
    }

    /**
     * 点击话题
     *
     * @param topicName 话题名称
     */
    public static void recordTopicClick(String topicName) {
        // A null or empty name falls back to the bare event with no value, so the click is still
        // counted.
        if (!TextUtils.isEmpty(topicName)) {
            MobclickAgent.onEvent(MyApplication.getContext(), "V6673_recommend_topic_click", topicName);
        } else {
            MobclickAgent.onEvent(MyApplication.getContext(), "V6673_recommend_topic_click");
        }

    }
}
