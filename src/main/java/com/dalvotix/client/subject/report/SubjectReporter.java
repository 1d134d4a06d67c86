/*
 * Sends analytics events for the topic page through UmengDataReportUtil, always with the
 * application context, so these methods can be called without a view or activity. Only reportEvent
 * attaches a label; the other methods send an event id alone.
 */
package com.dalvotix.client.subject.report;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;

public class SubjectReporter {

    public static void reportEvent(String label) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V665_topicpage", label);
    }

    public static void reportMore() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V665_topicpage_more");
    }

    public static void reportNew() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V665_topicpage_new");
    }

    public static void reportHot() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V665_topicpage_hot");
    }

    public static void reportParticipate() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V665_topicpage_participate");
    }
}
