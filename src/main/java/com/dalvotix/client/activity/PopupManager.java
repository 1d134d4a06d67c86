/*
 * Decides which main-screen popup may show. It keeps a sorted list of pending integer keys in
 * which the lowest key has priority. Callers queue keys with addPopup, ask the matching
 * canShowTypeN check, and call removePopup after showing; removePopup also stamps lastPopTime,
 * which drives the 10- and 30-minute cool-downs. The checks read persisted state through
 * PrefsHelper: first-launch time, sign-in markers, task accept/refuse state, accumulated play time
 * and daily show counts for the personal recommendation popup. All of this lives in one eagerly
 * created instance.
 */
package com.dalvotix.client.activity;

import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class PopupManager {
    private static final PopupManager instance = new PopupManager();
    /**
     * Stamped by removePopup. A value of 0 means nothing has been removed yet, which the cool-down
     * checks treat as no cool-down.
     */
    public long lastPopTime;
    /**
     * -3 means not yet read from prefs. After loading, -1 is the stored default, -2 is written by
     * refuseTask and 610960 by acceptTask.
     */
    public int taskRefuseState = -3;
    /**
     * When true, canShowType2 through canShowType7 all return false; canShowTask and
     * canShowPersonalRec do not read it.
     */
    public boolean suppressed = false;

    /**
     * addPopup keeps this list ascending and free of duplicates, so index 0 is always the
     * highest-priority pending key.
     */
    private ArrayList<Integer> pendingPops = new ArrayList<>();
    private Context context;

    private PopupManager() {
        this.context = MyApplication.getContext();
    }

    public static PopupManager getInstance() {
        return instance;
    }

    public void addPopup(int popupKey) {
        if (hasPopup(popupKey)) {
            return;
        }
        pendingPops.add(popupKey);
        // Re-sorting after each insert keeps getTopPopup correct; for example, adding 7 and then 3
        // leaves [3, 7].
        Collections.sort(pendingPops);
    }

    public void removePopup(int popupKey) {
        // Integer.valueOf selects remove(Object); remove(int) would treat the key as an index.
        // lastPopTime is stamped even when the key was not pending.
        pendingPops.remove(Integer.valueOf(popupKey));
        lastPopTime = System.currentTimeMillis();
    }

    public boolean hasPopup(int popupKey) {
        return pendingPops != null && !pendingPops.isEmpty() && pendingPops.contains(popupKey);
    }

    /** Whether some popup is still waiting to be shown. */
    public boolean isPopupShowing() {
        return !pendingPops.isEmpty();
    }

    /**
     * With [2, 5] pending this returns 2, so canShowType5 fails its >= 5 test until 2 is removed.
     */
    public int getTopPopup() {
        if (pendingPops.size() > 0) {
            return pendingPops.get(0);
        }
        // 9999 stands for an empty list and exceeds every key used here.
        return 9999;
    }

    public boolean canShowType3() {
        if (suppressed) return false;
        if (!pendingPops.contains(3)) return false;
        boolean isActivationTime = isNewUserActive();
        // A user who is new today has popup 3 dropped from the list, not merely skipped, so it
        // stays gone until it is added again.
        if (isActivationTime) {
            pendingPops.remove(Integer.valueOf(3));
            return false;
        }
        return getTopPopup() >= 3;
    }

    public boolean canShowType7() {
        long currentTime = System.currentTimeMillis();
        // 30 * 60 * 1000 = 1800000, which fits in int before being widened to long.
        long min_30 = 30 * 60 * 1000;
        // The currentTime > lastPopTime guard lifts the cool-down if the clock moved back. A
        // removal 20 minutes ago blocks; one 31 minutes ago passes.
        if (lastPopTime > 0 && currentTime > lastPopTime && ((currentTime - lastPopTime) < min_30)) {//30分钟内不在主动弹出
            return false;
        }
        if (suppressed) return false;
        if (!pendingPops.contains(7)) return false;
        boolean isActivationTime = isNewUserActive();
        if (isActivationTime) {
            pendingPops.remove(Integer.valueOf(7));
            return false;
        }
        return getTopPopup() >= 7;
    }

    public void clearFinishedPopups() {
        // Applies the same drop rules as canShowType2 and canShowType3 without checking priority
        // or suppression.
        if (isSignInHandled()) pendingPops.remove(Integer.valueOf(2));
        if (isNewUserActive()) pendingPops.remove(Integer.valueOf(3));
    }

    private boolean isNewUserActive() {
        return isNewUserToday();
    }

    public boolean isFirstInApp() {
        return PrefsHelper.getBoolean(context, "first_in_app_key", true);
    }

    public void recordFirstLaunch() {
        // On the first call, stores the launch time and the sign-in marker 610960. A later call
        // clears first_in_app_key, so isFirstInApp stays true until recordFirstLaunch runs a
        // second time.
        if (PrefsHelper.getLong(context, "sing_new_user_key", 0) == 0) {
            long time = System.currentTimeMillis();
            PrefsHelper.putLong(context, "sing_new_user_key", time);
            PrefsHelper.putInt(context, "sing_sign_in_version_key", 610960);
        } else if (isFirstInApp()) {
            PrefsHelper.putBoolean(context, "first_in_app_key", false);
        }
        // Written once and never overwritten; canShowPersonalRec measures its three-day wait from
        // this time.
        if (PrefsHelper.getLong(context, "sing_first_version", 0) == 0) {
            PrefsHelper.putLong(context, "sing_first_version", System.currentTimeMillis());
        }
    }

    public boolean isNewUserToday() {
        // A missing launch time counts as new today, so before recordFirstLaunch runs, popup 3 is
        // always dropped.
        if (PrefsHelper.getLong(context, "sing_new_user_key", 0) == 0) {
            return true;
        }
        return DateUtil.isToday(PrefsHelper.getLong(context, "sing_new_user_key", 0));
    }

    public boolean canShowType2() {
        if (suppressed) return false;
        if (!pendingPops.contains(2)) return false;
        boolean isSignTime = isSignInHandled();
        if (isSignTime) {
            pendingPops.remove(Integer.valueOf(2));
            return false;
        }
        return getTopPopup() >= 2;
    }

    private boolean isSignInHandled() {
        int rawVal = PrefsHelper.getInt(context, "sing_sign_in_version_key", 0);
        // No marker, or the marker that recordFirstLaunch stores, counts as handled, so a fresh
        // install never shows popup 2. Otherwise it is handled once sing_last_show_lead_key has
        // reached 610960.
        if (rawVal == 0) return true;
        if (rawVal == 610960) return true;
        int lastVal = PrefsHelper.getInt(context, "sing_last_show_lead_key", 0);
        return lastVal >= 610960;
    }

    public boolean canShowType5() {
        if (suppressed) return false;
        if (!pendingPops.contains(5)) return false;
        boolean isNewUser = isFirstInApp();
        boolean newUserOverTime = isNewUserOlderThan10Min();
        KGLog.d("setinss", "isNewUser()" + isNewUser + " !over10min()" + !newUserOverTime);
        // Blocked while first_in_app_key is still true and the first launch is at most 10 minutes
        // old, or was never recorded; after that, the 10-minute cool-down from lastPopTime
        // applies.
        if (isNewUser && !newUserOverTime) return false;
        long currentTime = System.currentTimeMillis();
        long min_10 = 10 * 60 * 1000;
        if (lastPopTime > 0 && currentTime > lastPopTime && ((currentTime - lastPopTime) < min_10)) {//10分钟内不在主动弹出
            return false;
        }
        return getTopPopup() >= 5;
    }

    public boolean canShowType6() {
        if (suppressed) return false;
        if (!pendingPops.contains(6)) return false;
        boolean isNewUser = isFirstInApp();
        boolean newUserOverTime = isNewUserOlderThan10Min();
        if (isNewUser && !newUserOverTime) return false;//刚安装
        long currentTime = System.currentTimeMillis();
        long min_10 = 10 * 60 * 1000;
        if (lastPopTime > 0 && currentTime > lastPopTime && ((currentTime - lastPopTime) < min_10)) {//10分钟内不在主动弹出
            return false;
        }
        if (getTopPopup() < 6) return false;
        // Beyond type 5's rules, type 6 also needs every personal recommendation rule, including
        // the once-a-day, three-days limit.
        if (!canShowPersonalRec(true)) return false;
        return true;
    }

    public boolean canShowType4() {
        if (suppressed) return false;
        if (!pendingPops.contains(4)) return false;
        // The flag is read under the current user id, so it only passes after markNewRegUser was
        // called with that same id.
        boolean isNewUser = isNewRegUser(UserApi.getUserId());
        if (!isNewUser) return false;
        return getTopPopup() >= 4;
    }

    public boolean canShowPersonalRec(boolean checkDates) {
        // Each failed rule logs its reason in debug builds and returns false at once. The rules
        // run in order: login, user switch, remote config, three days since first install, play
        // time, then the daily limits.
        if (!MyApplication.getInstance().isLogin) {
            if (KGLog.isDebug()) {
                KGLog.d("MainPopupManager", "没有登录啦啦啦");
            }
            return false;
        }
        if (!PopupManager.getInstance().isPersonalRecEnabled()) {
            if (KGLog.isDebug()) {
                KGLog.d("MainPopupManager", "关闭了个性化推荐的开关");
            }
            return false;
        }
        if (!ConfigManager.getInstance().sisWindowAndSongList()) {
            if (KGLog.isDebug()) {
                KGLog.d("MainPopupManager", "远程控制了不显示个性化推荐");
            }
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long firstVersion = PrefsHelper.getLong(context, "sing_first_version");
        if (((currentTime - firstVersion) < getThreeDaysMillis())) {
            if (KGLog.isDebug()) {
                KGLog.d("MainPopupManager", "当前版本安装不满3天，已经安装了：" + new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault()).format(currentTime - firstVersion));
            }
            return false;
        }

        // Uses <=, so exactly 300000 ms of play does not pass. addPlayDuration stops adding once
        // this total is exceeded.
        if (PrefsHelper.getLong(context, "rec_play_key") <= 300000L) {// 5*60*1000=5分钟
            if (KGLog.isDebug()) {
                KGLog.d("MainPopupManager", "不满足播放条件，播放了:" + PrefsHelper.getLong(context, "rec_play_key"));
            }
            return false;
        }

        // With checkDates false, the daily limits are skipped. With true, it also blocks when
        // today's flag is set or when three show days are counted, both written by
        // recordDailyShow.
        if (checkDates) {
            if (PrefsHelper.getBoolean(context, DateUtil.getDate() + "rec_play_date", false)) {
                if (KGLog.isDebug()) {
                    KGLog.d("MainPopupManager", "今天已经显示过了");
                }
                return false;
            } else {
                int count = PrefsHelper.getInt(context, "rec_play_date_count", 0);
                if (count >= 3) {
                    if (KGLog.isDebug()) {
                        KGLog.d("MainPopupManager", "显示3次后不再显示，每天仅出现一次,实际显示了：" + count);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isNewUserOlderThan10Min() {
        long time = PrefsHelper.getLong(context, "sing_new_user_key", 0);
        long currentTime = System.currentTimeMillis();
        long min_10 = 10 * 60 * 1000;//60000 1分钟
        // Strictly more than 10 minutes (600000 ms). A missing time, or a clock earlier than the
        // stored time, gives false.
        return time > 0 && currentTime > time && ((currentTime - time) > min_10);
    }

    private boolean isNewUserOlderThanWindow() {
        long time = PrefsHelper.getLong(context, "sing_new_user_key", 0);
        long currentTime = System.currentTimeMillis();
        // Same test with the three-day window; an unrecorded first launch is never older than the
        // window.
        return time > 0 && currentTime > time && (currentTime - time) > getThreeDaysMillis();
    }

    /**
     * sing_task_srcoe_key holds -1 when never written, 1 as written by triggerTaskPopup and
     * refuseTask, 2, or an acceptance timestamp. -1 shows only when the first launch is over three
     * days old, 1 shows, 2 hides, and a timestamp hides while state is 610960 and otherwise shows
     * after three days.
     */
    public boolean canShowTask() {
        long currentTime = System.currentTimeMillis();

        // Loads the stored state once per process; a stored -2 from refuseTask blocks before the
        // task value is even read.
        if (taskRefuseState == -3) {
            taskRefuseState = PrefsHelper.getInt(context, "task_srcoe_refuse_key", -1);
        }
        if (taskRefuseState == -2) return false;

        long time = PrefsHelper.getLong(context, "sing_task_srcoe_key", -1);
        if (time == -1) {
            if (isNewUserOlderThanWindow()) return true;
            return false;
        }
        if (time == 1) return true;
        if (time == 2) return false;

        // Read again from prefs rather than trusting the cached value, so the timestamp path sees
        // the latest stored acceptance.
        taskRefuseState = PrefsHelper.getInt(context, "task_srcoe_refuse_key", -1);
        if (taskRefuseState == 610960) return false;
        return time > 0 && currentTime > time && (currentTime - time) > getThreeDaysMillis();
    }

    public void triggerTaskPopup() {
        if (taskRefuseState == -3) {
            taskRefuseState = PrefsHelper.getInt(context, "task_srcoe_refuse_key", -1);
        }
        if (taskRefuseState == -2) return;
        if (taskRefuseState == 610960) return;
        long time = PrefsHelper.getLong(context, "sing_task_srcoe_key", -1);
        long currentTime = System.currentTimeMillis();
        // Within three days of a stored timestamp, the call changes nothing.
        if (time > 0 && currentTime > time && (currentTime - time) < getThreeDaysMillis()) return;

        // Writing marker 1 makes the canShowTask call below return true, so popup 7 is queued
        // unless it is already pending.
        PrefsHelper.putLong(context, "sing_task_srcoe_key", 1);
        if (hasPopup(7)) return;
        if (PopupManager.getInstance().canShowTask()) {
            PopupManager.getInstance().addPopup(7);
        }
    }

    public void refuseTask() {
        // The in-memory and stored state both become -2, which canShowTask and triggerTaskPopup
        // check first, so the task popup stays off for good.
        PrefsHelper.putLong(context, "sing_task_srcoe_key", 1);
        taskRefuseState = -2;
        PrefsHelper.putInt(context, "task_srcoe_refuse_key", -2);
    }

    public void acceptTask() {
        // The timestamp plus state 610960 make canShowTask return false and triggerTaskPopup
        // return early.
        PrefsHelper.putLong(context, "sing_task_srcoe_key", System.currentTimeMillis());
        taskRefuseState = 610960;
        PrefsHelper.putInt(context, "task_srcoe_refuse_key", 610960);
    }

    public void setPersonalRecEnabled(boolean enabled) {
        PrefsHelper.putBoolean(context, "rec_key", enabled);
    }

    public boolean isPersonalRecEnabled() {
        return PrefsHelper.getBoolean(context, "rec_key", true);
    }

    public void addPlayDuration(long playDur) {
        if (KGLog.isDebug()) KGLog.i("MainPopupManager", "duration=" + playDur);
        // Non-positive durations and logged-out users (user id <= 0) add nothing.
        if (playDur <= 0) {
            return;
        }
        if (UserApi.getUserId() <= 0) {
            return;
        }

        // Adding stops once the total exceeds 300000. For example, 290000 + 20000 stores 310000,
        // and later calls add nothing.
        long playDurWas = PrefsHelper.getLong(context, "rec_play_key");
        if (playDurWas <= 300000L) {
            PrefsHelper.putLong(context, "rec_play_key", playDurWas + playDur);
        }
    }

    public void recordDailyShow() {
        // A flag keyed by today's date makes repeat calls on the same day no-ops. The counter
        // stops at 3, the value at which canShowPersonalRec's daily check blocks.
        if (PrefsHelper.getBoolean(context, DateUtil.getDate() + "rec_play_date", false)) {
            return;
        }
        //每天显示一次，并且记录次数到多少了，超过3天就不显示
        PrefsHelper.putBoolean(context, DateUtil.getDate() + "rec_play_date", true);
        int now = PrefsHelper.getInt(context, "rec_play_date_count", 0);
        if (now < 3) {
            PrefsHelper.putInt(context, "rec_play_date_count", now + 1);
        }
    }

    public void markRecRegistered(int from) {
        // Each from value gets its own flag; from 12, for example, uses key rec_new_reg12.
        PrefsHelper.putBoolean(context, "rec_new_reg" + from, true);
    }

    public boolean isRecRegistered(int from) {
        return PrefsHelper.getBoolean(context, "rec_new_reg" + from, false);
    }

    public boolean isNewRegUser(int from) {
        return PrefsHelper.getBoolean(context, "new_reg_user" + from, false);
    }

    public void markNewRegUser(int from) {
        PrefsHelper.putBoolean(context, "new_reg_user" + from, true);
    }

    private long getThreeDaysMillis() {
        // 1000 * 60 * 60 * 24 * 3 = 259200000 ms. Starting with 1000L keeps the product in long
        // arithmetic.
        return 1000L * 60 * 60 * 24 * 3;
    }

}
