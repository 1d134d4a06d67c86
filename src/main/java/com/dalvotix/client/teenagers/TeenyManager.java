/*
 * Tracks whether teen mode is on and decides when a password check must interrupt playback. The
 * on/off flag is cached in a TrayPreferences store, refreshed from the server through
 * AppConfigLogic until a status is known, and mirrored to PlayerController.setAutoPlay. needsCheck
 * combines the flag with the hour of day, expiry times saved after a passed check, and a per-day
 * play-time counter fed by addVideoPlayTime, recordSongPlay and addPlayTime. showCheckIfNeeded and
 * guardIntent open a TeenyCheckDialog when needsCheck is true, and guardPlayback does so whenever
 * teen mode is on. For these methods false means a dialog is up and the caller should hold back.
 */
package com.dalvotix.client.teenagers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.AppConfigLogic;
import com.dalvotix.client.mv.ui.MvDetailActivity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.ui.VideoRecordPlayerActivity;
import com.dalvotix.client.vlog.play.VlogPlayerActivity;

import net.grandcentrix.tray.TrayPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TeenyManager {

    private final String nightTimeKey = "KEY_NIGHT_TIME";
    private final String dayTimeKey = "KEY_DAY_TIME";
    private final String statusKey = "KEY_STATUE";
    /**
     * The daily play limit in milliseconds is 40 × 60 × 1000 = 2,400,000 normally, or 60,000 when
     * debug logging is on.
     */
    private final int playTimeLimit = KGLog.isDebug() ? 1 * 60 * 1000 : 40 * 60 * 1000;
    private static TeenyManager instance;
    private AppConfigLogic activityHelper;
    private boolean running = true;
    /**
     * Becomes true once the server status arrives or setTeenyOn is called; until then, each
     * syncStatus call may send a new request.
     */
    private boolean synced = false;
    private static TeenyPrefs prefs;
    private boolean teenyOn;
    /**
     * The check dialog opened by showDialogIfNeeded; its callbacks reset it to null so that the
     * next need opens a new one.
     */
    TeenyCheckDialog dialog = null;

    private TeenyManager() {
        // Starts from the last stored status, defaulting to off, until the server reply arrives.
        teenyOn = prefs().getBoolean(statusKey, false);

        KGLog.d("TeenyManager", "set on_off1 " + teenyOn);
        PlayerController.setAutoPlay(teenyOn);
    }

    public static TeenyManager getInstance() {
        if (instance == null) {
            instance = new TeenyManager();

        }
        return instance;
    }

    public boolean showCheckIfNeeded(Activity activity, TeenyCheckDialog.CheckCallback callback) {
        // Refreshes the status before deciding.
        syncStatus();
        return showDialogIfNeeded(activity, callback);
    }

    public boolean guardIntent(Activity activity, Intent intent, TeenyCheckDialog.CheckCallback callback) {
        try {
            // Only launches of the three player screens are gated. Any other intent, a null intent
            // or component, or a thrown error returns true and lets the launch go ahead.
            if (needsCheck() && intent != null && intent.getComponent() != null) {
                String className = intent.getComponent().getClassName();
                if (TextUtils.equals(className, MvDetailActivity.class.getName())
                        || TextUtils.equals(className, VlogPlayerActivity.class.getName())
                        || TextUtils.equals(className, VideoRecordPlayerActivity.class.getName())
                ) {
                    return showDialogIfNeeded(activity, callback);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean guardPlayback(Activity activity, final TeenyCheckDialog.CheckCallback callback) {
        syncStatus();
        // Unlike showDialogIfNeeded, this ignores expiry times and play time: any on state with a
        // live activity prompts, using mode 3.
        if (teenyOn && !ToolUtils.isDestroy(activity)) {

            Intent intent = activity.getIntent();
            if (intent != null) {
                // An activity started with show_teeny_key set to true is let through without a
                // prompt.
                boolean showTeenyKey = intent.getBooleanExtra("show_teeny_key", false);
                if (showTeenyKey) {
                    return true;
                }
            }
            // This dialog is a local variable, not the shared dialog field, so the already-showing
            // check in showDialogIfNeeded does not see it.
            TeenyCheckDialog dialog = new TeenyCheckDialog(activity, new TeenyCheckDialog.CheckCallback() {

                @Override
                public void onVerified() {
                    if (callback != null) {
                        callback.onVerified();
                    }
                }

                @Override
                public void onDismissed() {
                    if (callback != null) {
                        callback.onDismissed();
                    }
                }
            }, 3);
            dialog.show();
            return false;

        } else {
            return true;
        }
    }


    public void syncStatus() {
        // No request is sent while the protocol is shown, when offline, or once a status is known.
        // The reply is handled in initHelper's callback, so teenyOn may still hold the cached
        // value when this returns.
        if (!synced && !MyApplication.getInstance().isShowProtocol()) {
            if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                initHelper();
                activityHelper.requestJuvenileMode();
            }
        }
    }

    private boolean isNightTime() {
        try {
            String hour = formatDate(new Date(), "HH");
            int hours = Integer.parseInt(hour);
            // Night runs from 22:00 to 05:59 local time: hours 22, 23 and 0–5 give true, hours
            // 6–21 give false, and a parse failure counts as day.
            if (hours < 22 && hours >= 6) {
                return false;
            } else {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isTeenyOn() {
        syncStatus();
        return teenyOn;
    }

    public boolean needsCheck() {
        // No check is ever required while the protocol is being shown.
        if (MyApplication.getInstance().isShowProtocol()) {
            return false;
        }
        syncStatus();
        KGLog.d("TeenyManager", "set isOff " + teenyOn);
        if (teenyOn) {

            //判断是否过期
            if (isNightTime()) {
                // At night, one passed check lasts until the stored expiry, so the prompt appears
                // only when no expiry is stored or it has passed.
                long time1 = prefs().getLong(nightTimeKey, -1L);

                if (time1 > 0 && System.currentTimeMillis() < time1) {
                    //已经输入过一次密码
                    KGLog.d("TeenyManager", "夜间时间段内，已经输入过一次密码，无需再次弹窗了");
                    return false;
                }
                return true;
            } else {
                // In the day, the key is per date, and any value stored for today suppresses
                // prompts until 22:00 today. Without it, a prompt appears only when today's play
                // time exceeds the limit: 2,500,000 > 2,400,000 gives true, and a missing counter
                // (-1) gives false.
                long time2 = prefs().getLong(dayTimeKey + todayKey(), -1L);

                if (time2 > 0 && System.currentTimeMillis() < dayEndTime()) {
                    //已经输入过一次密码
                    KGLog.d("TeenyManager", "白天时间段内，已经输入过一次密码，无需再次弹窗了:  " + System.currentTimeMillis());
                    return false;
                }


                long playTime = prefs().getLong("KEY_PLAYER_TIME" + todayKey(), -1L);


                if (playTime > playTimeLimit) {
                    KGLog.d("TeenyManager", "白天时间段内，播放已经满40分钟:" + playTime);
                    return true;
                }
            }
        }

        // With teen mode off, no check is required.
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * A local change: it is stored, mirrored to the player and marks the status as synced, so
     * syncStatus sends no request afterwards.
     */
    public void setTeenyOn(boolean isTeenyOn) {
        KGLog.d("TeenyManager", "set on_off22 " + isTeenyOn);

        PlayerController.setAutoPlay(isTeenyOn);
        prefs().put(statusKey, isTeenyOn);
        this.teenyOn = isTeenyOn;
        synced = true;
    }

    private boolean showDialogIfNeeded(Activity activity, final TeenyCheckDialog.CheckCallback callback) {
        if (needsCheck()) {
            // Returns false both when a dialog is already up and when a new one opens, so callers
            // hold back in either case.
            if (dialog != null && dialog.isShowing()) {
                return false;
            }
            dialog = new TeenyCheckDialog(activity, new TeenyCheckDialog.CheckCallback() {

                @Override
                public void onVerified() {
                    //保存接下来过期的时间
                    if (isNightTime()) {
                        Date date1 = new Date();

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date1);
                        // Only night hours reach this point. Hours 22 and 23 move the date forward
                        // one day; hours 0–5 keep it. A check at 23:10 expires at 05:59:59 the
                        // next day, and one at 01:00 expires at 05:59:59 the same day. Calendar's
                        // lenient default carries an overflowing day into the next month.
                        int hours = Integer.parseInt(formatDate(date1, "HH"));
                        if (hours > 6) {
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
                        }
                        calendar.set(Calendar.HOUR_OF_DAY, 5);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        date1 = calendar.getTime();
                        if (KGLog.isDebug()) {
                            KGLog.d("TeenyManager", "到期時間：" + formatDate(date1, "yyyy-MM-dd HH:mm:ss"));
                        }
                        prefs().put(nightTimeKey, date1.getTime());

                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        // Day checks expire at 21:59:59 today under today's dated key; needsCheck
                        // only tests that a value exists and compares the time with 22:00.
                        calendar.set(Calendar.HOUR_OF_DAY, 21);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        Date date1 = calendar.getTime();
                        if (KGLog.isDebug()) {
                            KGLog.d("TeenyManager", "白天到期時間：" + formatDate(date1, "yyyy-MM-dd HH:mm:ss"));
                        }
                        prefs().put(dayTimeKey + todayKey(), date1.getTime());
                    }
                    if (callback != null) {
                        callback.onVerified();
                    }

                    // Cleared after the callback, so the next needsCheck can open a new dialog.
                    dialog = null;
                }

                @Override
                public void onDismissed() {
                    if (callback != null) {
                        callback.onDismissed();
                    }
                    dialog = null;
                }
            }, isNightTime() ? 2 : 1);
            dialog.show();
            return false;
        }

        return true;
    }


    private void initHelper() {
        if (activityHelper == null) {
            // Result code 22 carries the server status in arg1: 1 means on and any other value
            // off. The value is stored, mirrored to the player and marks the status as synced.
            activityHelper = new AppConfigLogic("TeenyManager", new BaseLogic.LogicCallback() {
                @Override
                public void onLogicCallback(LogicResult result, int what) {
                    switch (what) {
                        case 22:
                            int on_off = result.getArg1();
                            synced = true;
                            teenyOn = on_off == 1;
                            PlayerController.setAutoPlay(teenyOn);
                            prefs().put(statusKey, teenyOn);
                            KGLog.d("TeenyManager", "set on_off3 " + teenyOn);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private static String formatDate(Date date, String template) {
        // A new formatter is made on each call and uses the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(template);
        return sdf.format(date);
    }

    /**
     * Returns today at 22:00:00 local time, the end of the daytime window; milliseconds keep their
     * value from the current time.
     */
    private long dayEndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date date = calendar.getTime();
        long endTime = date.getTime();
        if (KGLog.isDebug()) {
            KGLog.d("TeenyManager", "endTime:=" + endTime);
        }
        return endTime;
    }


    public void setMusicSwitch(boolean on) {
        PrefsHelper.putBoolean(MyApplication.getContext(), "music_switch", on);
    }

    public static boolean isMusicSwitchOn() {
        return PrefsHelper.getBoolean(MyApplication.getContext(), "music_switch", false);
    }


    /**
     * Video time counts only while teen mode is on and is added to today's counter.
     */
    public void addVideoPlayTime(long time) {
        KGLog.d("TeenyManager", "播放视频:" + time);
        if (teenyOn) {
            String key1 = "KEY_PLAYER_TIME" + todayKey();
            long records = prefs().getLong(key1, 0L);

            if (KGLog.isDebug()) {
                KGLog.d("TeenyManager", "播放视频累计:" + (records + time));
            }

            prefs().put("KEY_PLAYER_TIME" + todayKey(), records + time);
        }
    }


    /**
     * 记录播放歌曲时间
     */
    public static void recordSongPlay(String songId, long currentPosition, int type) {
        KGLog.d("TeenyManager", "播放歌曲:" + songId + "    currentPosition:" + currentPosition);
        try {
            // Songs count when type is 1 or the music switch is on. parseInt throws for an id that
            // is not numeric, the catch swallows it, and such songs add nothing.
            if (type == 1 || isMusicSwitchOn()) {
                String key1 = "KEY_PLAYER_TIME" + todayKey();
                Integer.parseInt(songId);
                long records = prefs().getLong(key1, 0L);
                if (KGLog.isDebug()) {
                    KGLog.d("TeenyManager", "播放歌曲累计:" + (records + currentPosition));
                }
                prefs().put(key1, records + currentPosition);
            } else {
                if (KGLog.isDebug()) {
                    KGLog.d("TeenyManager", "普通歌曲，没有打开开关，不累计播放时长");
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录播放歌曲时间
     */
    public static void addPlayTime(long currentPosition) {
        try {
            String key1 = "KEY_PLAYER_TIME" + todayKey();
            long records = prefs().getLong(key1, 0L);
            if (KGLog.isDebug()) {
                KGLog.d("TeenyManager", "播放歌曲累计:" + (records + currentPosition));
            }
            prefs().put(key1, records + currentPosition);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void shutdown() {
        // After this, isRunning returns false.
        prefs().b();
        running = false;
    }


    private static TeenyPrefs prefs() {
        if (prefs == null) {
            // Double-checked lazy creation with the application context, locking on a string
            // literal.
            synchronized ("synchronized") {
                if (prefs == null) {
                    prefs = new TeenyPrefs(MyApplication.getContext());
                }
            }
        }
        return prefs;
    }

    private static String todayKey() {
        // Date suffix for daily keys, such as KEY_PLAYER_TIME followed by yyyy-MM-dd, so each new
        // day starts a new counter.
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    private static class TeenyPrefs extends TrayPreferences {
        public TeenyPrefs(Context context) {
            // Store module named after the package name plus .TeenyManager, at version 3.
            super(context, context.getPackageName() + ".TeenyManager", 3);
        }
    }
}
