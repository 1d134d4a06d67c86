package com.dalvotix.client;

import com.zaltatro.framework.component.base.BaseApplication;
import android.content.Context;

import com.dalvotix.client.util.UmengDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the player, song list, share and home config screens, sent through
 * UmengDataReportUtil. Nothing is sent before the application exists.
 */
public class EventReporter {

    /** A post was shared to the named platform. */
    public static void getPostLikeSourceIdAlt(String platform) {
        event("post_share", "platform", platform);
    }

    /** A work was shared to the named platform. */
    public static void getWorksSourceId(String platform) {
        event("works_share", "platform", platform);
    }

    public static void onCollect() {
        event("song_collect");
    }

    public static void onCreateSongListClick() {
        event("songlist_create_click");
    }

    public static void onSongListCollect() {
        event("songlist_collect");
    }

    public static void onSongListShare() {
        event("songlist_share");
    }

    public static void onHomeConfigClick(String configId) {
        event("home_config_click", "id", configId);
    }

    public static void onHomeConfigClose() {
        event("home_config_close");
    }

    public static void onPlayPageOpen() {
        event("play_page_open");
    }

    public static void reportCommentSend() {
        event("comment_send");
    }

    /** A song was queued to play next from the named screen. */
    public static void reportInsertPlay(String from) {
        event("insert_play", "from", from);
    }

    /** Counted event with a value, e.g. a recharge amount. */
    public static void onEvent(Map<String, String> map, int value) {
        Context context = BaseApplication.getBaseContext();
        if (context != null) {
            UmengDataReportUtil.onEventValue(context, "pay_event", new HashMap<String, String>(map), value);
        }
    }

    /** A page was shown. */
    public static void report(String page) {
        event("page_show", "page", page);
    }

    /** The app was opened. */
    public static void report(Context context) {
        if (context != null) {
            UmengDataReportUtil.onEvent(context, "app_open");
        }
    }

    public static void reportPlayStart(Context context) {
        if (context != null) {
            UmengDataReportUtil.onEvent(context, "play_start");
        }
    }

    public static void reportPlayRelease(Context context) {
        if (context != null) {
            UmengDataReportUtil.onEvent(context, "play_release");
        }
    }

    private static void event(String id) {
        Context context = BaseApplication.getBaseContext();
        if (context != null) {
            UmengDataReportUtil.onEvent(context, id);
        }
    }

    private static void event(String id, String key, String value) {
        Context context = BaseApplication.getBaseContext();
        if (context != null) {
            UmengDataReportUtil.onEvent(context, id, key, value == null ? "" : value);
        }
    }
}
