/*
 * Sends one named usage event per tap on a recommended-person row, each through UmsDataReportUtil
 * with the application context.
 */
package com.dalvotix.client.interaction;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

/**
 * Usage events of the interaction pages' recommended-people list.
 */
public class InteractionReporter {

    public static void onRecommendDeleteClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "interaction_recommend_delete");
    }

    public static void onRecommendFollowClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "interaction_recommend_follow");
    }
}
