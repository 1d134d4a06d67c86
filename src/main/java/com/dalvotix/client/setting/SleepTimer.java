/*
 * Runs a single process-wide sleep countdown that pauses playback when it ends and pushes progress
 * to registered listeners. startTimer saves the chosen minutes to MusicBoxPreferences; for a
 * positive value, startCountDown cancels any running ticker and starts a new one with one-second
 * ticks. Each tick stores the remaining time and sends listeners a formatted hh:mm:ss string. The
 * finish callback tells listeners, sets finished and calls PlaybackServiceUtil.pause(). The
 * ticker, timerMinutes, finished and the listener list are shared by all callers through
 * getInstance.
 */
package com.dalvotix.client.setting;

import android.content.Context;
import android.os.CountDownTimer;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.MusicBoxPreferences;

import java.util.ArrayList;

public class SleepTimer {

    private static SleepTimer instance;
    private TimerTicker countDownTimer;// 计时器
    /**
     * Starts at -1 and changes only through setTimerMinutes. startTimer does not update it, yet
     * each tick forwards it to listeners as the third postText argument.
     */
    private int timerMinutes = -1;// 定时时间
    private boolean finished = true;

    // 监听者
    private ArrayList<TimerListener> listeners = new ArrayList<>();

    private SleepTimer() {
    }

    /**
     * Creates the single instance lazily on the first call; there is no synchronization around the
     * null check.
     */
    public static SleepTimer getInstance() {
        if (instance == null)
            instance = new SleepTimer();
        return instance;
    }

    public void setTimerMinutes(int minutes) {
        this.timerMinutes = minutes;
    }

    public int getTimerMinutes() {
        return this.timerMinutes;
    }

    /**
     * For minutes of 0 or less, the value is still saved, but no countdown starts and a running
     * one is left alone. Otherwise, 30 becomes 1800 seconds. finished is set false only after
     * startCountDown, because the cancelTimer inside it sets finished to true.
     */
    public void startTimer(int minutes, Context context) {
        saveTimerMinutes(context, minutes);// 该变量仅用来保存数据
        if (minutes > 0) {
            startCountDown(minutes * 60);
            finished = false;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 取消定时器
     */
    public void cancelTimer() {
        // Listeners get cancelOffTimer even when no timer was running. This also sets
        // finished.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        finished = true;

        for (TimerListener ib : listeners) {
            ib.cancelOffTimer();
        }
    }

    /**
     * Only fans out asynNotify; unlike cancelTimer, it changes no timer state.
     */
    public void notifyListeners() {
        if (listeners.size() > 0) {
            for (TimerListener l : listeners) {
                l.asynNotify();
            }
        }
    }

    public void saveTimerMinutes(Context context, int minutes) {
        // 保存计时器时间
        MusicBoxPreferences.getInstance().putInt(
                context.getResources().getString(R.string.timming_key), minutes);
    }


    public void addListener(TimerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TimerListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Relies on remainingMillis, which starts at 0 and is set only in onTick, so this returns
     * false until the first tick has been delivered.
     */
    public boolean isRunning() {
        if (countDownTimer != null
                && countDownTimer.getRemainingMillis() > 0)
            return true;
        return false;
    }

    private class TimerTicker extends CountDownTimer {
        public long getRemainingMillis() {
            return remainingMillis;
        }

        public void setRemainingMillis(long remainingMillis) {
            this.remainingMillis = remainingMillis;
        }

        private long remainingMillis;

        public TimerTicker(long millisInFuture,
                           long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setRemainingMillis(millisUntilFinished);
            if (listeners.size() > 0) {
                for (TimerListener l : listeners) {
                    // The int cast feeds formatTime. The second argument is the remaining whole
                    // seconds (90500 ms gives 90), and the third is timerMinutes, not a value
                    // taken from the ticker.
                    l.postText(formatTime((int) millisUntilFinished), (int) (millisUntilFinished / 1000), timerMinutes);
                }
            }
        }

        @Override
        public void onFinish() {
            for (TimerListener l : listeners) {
                l.finish();
            }

            finished = true;

            PlaybackServiceUtil.pause();
        }

    }

    /**
     * Splits milliseconds into hours, minutes within the hour and seconds, each zero-padded to two
     * digits. For 3,725,000 ms: h = 3725 / 3600 = 1, m = (3,725,000 - 3,600,000) / 1000 / 60 = 2,
     * s = 3725 % 60 = 5, giving 01:02:05.
     */
    private String formatTime(long time_ms) {
        int h, m, s;

        h = ((int) (time_ms / 1000)) / 3600;

        // 有小时数时只取剩余部分的分钟
        if (h > 0) {
            m = ((int) ((time_ms - h * 3600 * 1000) / 1000)) / 60;
        } else {
            m = ((int) (time_ms / 1000)) / 60;
        }

        s = (int) (time_ms / 1000 % 60);

        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * 开始计时
     *
     * @param totals 总时间数单位：秒
     */
    private void startCountDown(int totals) {
        // cancelTimer nulls countDownTimer, so a fresh ticker is always built below. It also sends
        // cancelOffTimer to every listener, even when the call is a restart.
        cancelTimer();
        if (countDownTimer == null) {
            countDownTimer = new TimerTicker(totals * 1000, 1000);
        }
        countDownTimer.start();
    }


    public interface TimerListener {
        void postText(String text, int mTotals, int mRests);

        void finish();

        void asynNotify();

        void cancelOffTimer();
    }


}
