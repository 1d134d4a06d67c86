package com.dalvotix.client.farm.starcircle.analytics;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

/**
 * Analytics events of the fan circle (粉丝圈) pages, sent through UmsDataReportUtil. index is the
 * fan circle list the action happened in: 1 the 应援 (hot) list, 2 the 关注 (follow) list.
 */
public class StarCircleReport {

    public static void reportLike(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_starcircle_like", index);
    }

    public static void reportComment(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_starcircle_comment", index);
    }

    public static void reportFollowClick(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_starcircle_follow", index);
    }

    /**
     * The share platform is mapped by getShareTypeName and goes with the event of the list.
     */
    public static void reportShare(int index, int shareType) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_starcircle_share_" + index,
                UmsDataReportUtil.getShareTypeName(shareType));
    }

    /** The fan circle entry was opened. */
    public static void reportStarGroupClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_starcircle_open");
    }
}
