package com.dalvotix.client;

import com.zaltatro.framework.component.base.BaseApplication;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the day's actions that the app's daily tasks are made of (comments, likes, shares,
 * follows, plays, publishing). Counts are kept per day in the "app_tasks" preferences, with a
 * flag that tells a task list that they changed.
 */
public class AppTaskManager {
    private static final String PREFS = "app_tasks";
    private static final String DIRTY_KEY = "tasks_dirty";

    public static void onCommentSent() {
        count("comment");
    }

    public static void onCommentSuccess() {
        count("comment_success");
    }

    public static void onReplySent() {
        count("reply");
    }

    public static void onLike() {
        count("like");
    }

    public static void onShareClick() {
        count("share");
    }

    public static void onFollowed() {
        count("follow");
    }

    public static void onCircleFollow() {
        count("circle_follow");
    }

    public static void onSongListSubscribed() {
        count("songlist_subscribe");
    }

    public static void onSoundPlay() {
        count("play");
    }

    public static void notifyPublished() {
        count("publish");
    }

    /** Marks the task list as out of date so that it reloads when next shown. */
    public static void refreshTasks() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(DIRTY_KEY, true).apply();
        }
    }

    private static void count(String action) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        String key = key(action);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).putBoolean(DIRTY_KEY, true).apply();
    }

    private static String key(String action) {
        return action + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static SharedPreferences prefs() {
        Context context = BaseApplication.getBaseContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
