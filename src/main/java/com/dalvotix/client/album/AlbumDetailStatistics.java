/*
 * Sends fixed analytics events for the album detail page. Each static method passes the
 * application context and one event id to the report utility, so callers need no context or
 * instance.
 */
package com.dalvotix.client.album;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;

/**
 * 专辑详情Activity页面统计
 */
public class AlbumDetailStatistics extends UmentStatisticsUtils {

    /**
     * Its event id has no click suffix, unlike the button events that follow it.
     */
    public static void reportAlbumDetails() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_whole_albumdetails");
    }

    public static void reportBuyClick() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumdetails_buy_click");
    }

    public static void reportCollectClick() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumdetails_collect_click");
    }

    public static void reportCommentClick() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumdetails_comment_click");
    }

    public static void reportPlayAllClick() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumdetails_playall_click");
    }

    public static void reportPlayClick() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumdetails_play_click");
    }

    public static void reportBatchOperation() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumdetails_batchoperation");
    }

    /**
     * Unlike the others, it forwards the caller's name as an extra value with the event, so one
     * event id can be split by which entry was chosen.
     */
    public static void reportMoreOperation(String name) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumdetails_moreoperation", name);
    }

    public static void reportOtherAlbum() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumdetails_otheralbum");
    }

    public static void reportOtherAlbumMore() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_albumdetails_otheralbum_more");
    }
}
