/*
 * Records content actions as analytics events. Every public log method passes a fixed action name
 * to report, which puts kind, id and the optional sub id and info into a map, writes it to the
 * debug log and sends it as event user_action_<action>. getSongInfo and typeToKind build the info
 * and kind texts that callers pass in.
 */
package com.dalvotix.client;

import com.zaltatro.framework.component.base.BaseApplication;
import android.text.TextUtils;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.zaltatro.framework.component.debug.KGLog;

import java.util.HashMap;

/**
 * Logs the user's actions on content (share, like, comment, collect) as analytics events: the
 * action, the kind of content, its id and a short description.
 */
public class ActionLogger {
    private static final String TAG = "ActionLogger";

    public static void logAction(String kind, String id, String info) {
        report("action", kind, id, info, null);
    }

    public static void logShare(String kind, String id, String info) {
        report("share", kind, id, info, null);
    }

    public static void logCollect(String kind, String id, String info) {
        report("collect", kind, id, info, null);
    }

    /**
     * The parent id goes out as sub_id, next to the liked item's id.
     */
    public static void logLike(String kind, String id, String parentId, String info) {
        report("like", kind, id, info, parentId);
    }

    /**
     * The root id fills the id slot and the comment id goes out as sub_id.
     */
    public static void logComment(String kind, String rootId, String commentId, String info) {
        report("comment", kind, rootId, info, commentId);
    }

    public static void log(String kind, String id, String subId, String info) {
        report("log", kind, id, info, subId);
    }

    public static void log(String kind, String id, String info) {
        report("log", kind, id, info, null);
    }

    /** Song name and singer, as shown in the log. */
    public static String getSongInfo(Song song) {
        if (song == null) {
            return "";
        }
        String singer = song.getUser() != null ? song.getUser().getName() : "";
        // A song named A by singer B gives A-B; with no user or an empty singer name, only A is
        // returned.
        return TextUtils.isEmpty(singer) ? song.getName() : song.getName() + "-" + singer;
    }

    /** Song type codes as content kinds: yc 原创, fc 翻唱, bz 伴奏; others unchanged. */
    public static String typeToKind(String type) {
        if (type == null) {
            return "";
        }
        // The null check above is needed because a switch on a null String throws
        // NullPointerException.
        switch (type) {
            case "yc":
                return "原创";
            case "fc":
                return "翻唱";
            case "bz":
                return "伴奏";
            default:
                return type;
        }
    }

    private static void report(String action, String kind, String id, String info, String subId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A null kind or id becomes an empty string, so both keys are always present; sub_id and
        // info are left out when null or empty.
        map.put("kind", kind == null ? "" : kind);
        map.put("id", id == null ? "" : id);
        if (!TextUtils.isEmpty(subId)) {
            map.put("sub_id", subId);
        }
        if (!TextUtils.isEmpty(info)) {
            map.put("info", info);
        }
        KGLog.d(TAG, action + " " + map);
        // Without an application context the event is only written to the debug log, not sent.
        if (BaseApplication.getBaseContext() != null) {
            UmengDataReportUtil.onEvent(BaseApplication.getBaseContext(), "user_action_" + action, map);
        }
    }
}
