/*
 * Decides whether a lead tip may appear for a song, and runs a short countdown that calls back a
 * listener. A single eagerly built instance uses the application context and stores the last show
 * time in preferences under "last_show_lead_time". shouldShow is false once the tip was shown
 * today. Otherwise it is true only when the song is recently added, collected, downloaded or
 * flagged by PlaylistDao.isBugSong. markShown records the time and stops any countdown, and the
 * countdown checks that time again before calling back.
 */
package com.dalvotix.client.play.guide;

import android.content.Context;
import android.os.CountDownTimer;

import com.zaltatro.android.player.PlaylistDao;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.DateUtil;

import java.lang.ref.WeakReference;

public class LeadTipManager {

    private Context context;
    private DelayTimer timer;

    private LeadTipManager() {
        context = MyApplication.getContext();
        // The countdown runs 3000 ms in all. The one-second ticks do nothing.
        timer = new DelayTimer(3000, 1000);
    }

    private static final LeadTipManager instance = new LeadTipManager();

    public static LeadTipManager getInstance() {
        return instance;
    }

    public boolean shouldShow(int songId) {
        if (wasShownToday()) {
            return false;
        }
        return isBlocked(songId);
    }

    public void markShown() {
        PrefsHelper.putLong(context, "last_show_lead_time", System.currentTimeMillis());
        cancelTimer();
    }

    /**
     * With no stored time (the -1 default, or 0) this is false. A stored time later than now
     * counts as shown today. Otherwise the answer comes from DateUtil.isToday.
     */
    public boolean wasShownToday() {
        long lastShowTime = PrefsHelper.getLong(context, "last_show_lead_time", -1);
        if (lastShowTime > 0) {
            if (lastShowTime < System.currentTimeMillis()) {
                if (DateUtil.isToday(lastShowTime)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean isBlocked(int songId) {
        if (PlaylistDao.isRecentlyAddedSong(MyApplication.getContext(), songId)) {
            return true;
        }
        if (PlaylistDao.isCollectedSong(MyApplication.getContext(), songId)) {
            return true;
        }
        if (PlaylistDao.isDownloadedSong(MyApplication.getContext(), songId)) {
            return true;
        }
        if (PlaylistDao.isBugSong(songId)) {
            return true;
        }
        return false;
    }


    /**
     * Cancelling first restarts the full 3 seconds on each call, and the new callback replaces any
     * earlier one.
     */
    public void scheduleCallback(DismissCallback dismissCallback) {
        timer.cancel();
        timer.setCallback(dismissCallback);
        timer.start();
    }

    public void cancelTimer() {
        timer.cancel();
    }

    public interface DismissCallback {
        void onCountdownFinished();
    }

    class DelayTimer extends CountDownTimer {

        /**
         * Held weakly so the timer does not keep the callback alive. If the callback has been
         * collected, onFinish does nothing.
         */
        private WeakReference<DismissCallback> callbackRef;

        public DelayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setCallback(DismissCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The check runs again at finish, so a markShown during the countdown suppresses the
            // callback even if cancel came too late.
            if (!wasShownToday() && callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onCountdownFinished();
            }
        }
    }

}
