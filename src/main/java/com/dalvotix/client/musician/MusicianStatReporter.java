/*
 * Sends analytics events through UmengDataReportUtil.onEvent, always with the application context.
 * Every method is static and sends one fixed event id. Two of them also attach a value: the
 * failure reason, or the status of the back action. reportReviewBack also changes shared
 * application state by resetting lookedMusician. No inherited member of UmentStatisticsUtils is
 * used here.
 */
package com.dalvotix.client.musician;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;

public class MusicianStatReporter extends UmentStatisticsUtils {

    /**
     * Each reporter below sends one fixed event id with no attributes, so callers only choose
     * which method to call.
     */
    public static void reportRecommendReview() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_recommend_musicianreview");
    }

    public static void reportMyhomeReviewClick() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_myhome_musicianreview_click");
    }

    public static void reportReview() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview");
    }

    public static void reportReviewStart() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_start");
    }

    public static void reportReviewPass() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_pass");
    }

    public static void reportReviewFail() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_fail");
    }

    public static void reportReviewNext() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_next");
    }

    /**
     * The reason string is passed as the event's value. It is not checked here, so null or empty
     * is passed along as given.
     */
    public static void reportFailReason(String reason) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_fail_reason", reason);
    }

    public static void reportReviewMore() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_more");
    }

    public static void reportReviewExit() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_exit");
    }

    public static void reportMyPick() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_myhome_news_mypick");
    }

    public static void reportMyPickFollow() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_myhome_news_mypickfollow");
    }

    public static void reportPickMe() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_myhome_news_pickme");
    }

    public static void reportPickMeFollow() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_myhome_news_pickme_follow");
    }

    /**
     * The status int is sent as its decimal string, for example 2 becomes "2".
     */
    public static void reportReviewBack(int status) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_back", String.valueOf(status));
        // Resets the application-wide lookedMusician counter to 0 whenever the back event is
        // reported, so reporting has a side effect callers must expect.
        MyApplication.getInstance().lookedMusician = 0;
    }
}
