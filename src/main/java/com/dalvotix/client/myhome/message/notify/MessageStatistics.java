/*
 * Reports analytics events for the message pages. Each static method sends one fixed event name
 * through UmengDataReportUtil.onEvent, using the application context from
 * MyApplication.getContext(). Callers therefore need no Context of their own, but the application
 * context must already be available when they call. The methods share no state and can be called
 * in any order. Each event string is matched exactly where the data is collected, so changing one
 * starts counting under a new name.
 */
package com.dalvotix.client.myhome.message.notify;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;

/**
 * 消息相关页面行为的统计类
 */
public class MessageStatistics extends UmentStatisticsUtils {

    public static void reportSongsheetComment() {
        // The event name is sent exactly as written, including its case.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v649_Songsheet_comment");
    }

    public static void reportSongsheetCommentClick() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v649_Songsheet_commentclick");
    }

    public static void reportNewsNotice() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v649_myhome_news_notice");
    }

    public static void reportNewsComment() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v649_myhome_news_comment");
    }

    public static void reportNewsSetClose() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v649_myhome_news_set_close");
    }

    public static void reportNewsSongDetail() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v656_news_songdetail");
    }

    public static void reportNewSongMvClick() {
        // The case here ("V663") differs from the earlier "v649" names. Names are matched exactly
        // as written.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V663_message_newsong_MVclick");
    }

    public static void reportNewSongClick() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V663_message_newsong_click");
    }

    public static void reportCommentReply() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V668_myhome_news_comment_reply");
    }

    public static void reportMessageReply() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V668_myhome_news_message_reply");
    }
}
