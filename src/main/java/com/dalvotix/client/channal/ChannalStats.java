package com.dalvotix.client.channal;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

/**
 * Analytics events of the channel (频道) pages, sent through UmsDataReportUtil.
 */
public class ChannalStats {

    /** A channel row was opened from a channel list. */
    public static void onChannalClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_channel_open");
    }

    /** The "关注的频道" tab was chosen. */
    public static void onFocusTabClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_channel_follow_tab");
    }

    public static void onPlayAllClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_channel_play_all");
    }

    public static void onFollowClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_channel_follow");
    }

    public static void onSongPlayClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_channel_song_play");
    }

    public static void onCollectClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_channel_song_collect");
    }

    /** The "more" button of a channel song row. */
    public static void onSongBottomClick() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_channel_song_more");
    }

    /** A song of a channel was collected from its comment page. */
    public static void trackCollect() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_channel_comment_collect");
    }
}
