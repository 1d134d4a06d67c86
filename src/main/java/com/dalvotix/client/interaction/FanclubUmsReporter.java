/*
 * Reports fan club like, comment and share taps on the home page as UMS events, using the
 * application context so that callers need no Context.
 */
package com.dalvotix.client.interaction;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

public class FanclubUmsReporter {

    public static void reportLikeClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_homepage_fanclub_like");
    }


    public static void reportCommentClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_homepage_fanclub_comment");
    }

    public static void reportShareClick(int shareType) {
        // The share type is mapped to an int by getShareTypeName and sent as the event's extra
        // value.
        int typeName = UmsDataReportUtil.getShareTypeName(shareType);
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_homepage_fanclub_share", typeName);
    }
}
