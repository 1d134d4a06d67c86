/*
 * Each method reports one fixed circle-interaction event id (follow, like, sound play, comment,
 * share) through UmsDataReportUtil.onEvent, takes no arguments and always passes the application
 * context from MyApplication.getContext().
 */
package com.dalvotix.client;

import com.dalvotix.client.util.UmsDataReportUtil;

public class CircleEventReporter {

    public static void reportCircleFollow() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_whole_circle_follow");
    }

    public static void reportCircleLike() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_whole_like");
    }

    public static void reportCircleSoundPlay() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_whole_sound_play");
    }

    public static void reportCircleComment() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_whole_comment");
    }

    public static void reportCircleShare() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_whole_share");
    }

}
