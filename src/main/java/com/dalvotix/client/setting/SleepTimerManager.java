/*
 * Runs a single shared sleep timer that counts down in one-second ticks and calls
 * PlayerFacade.stop() when it reaches zero. startTimer saves the chosen minutes and replaces any
 * running countdown. Each tick sends a formatted hh:mm:ss string and the remaining seconds to
 * every registered TimerListener. Cancellation and completion are broadcast to the same listeners.
 * timerFinished and countDownTimer are the shared state behind isTimerFinished and isCountingDown.
 */
package com.dalvotix.client.setting;

import android.content.Context;
import android.os.CountDownTimer;

import com.zaltatro.android.player.PlayerFacade;
import com.dalvotix.client.R;
import com.dalvotix.client.app.MusicBoxPreference;

import java.util.ArrayList;

public class SleepTimerManager {

    private static SleepTimerManager instance;

    /**
     * Set only through setSelectedMinutes; startTimer leaves it alone, so ticks report -1 as
     * totalMinutes unless a caller has stored a value.
     */
    private int selectedMinutes = -1;
    private boolean timerFinished = true;

    public void setSelectedMinutes(int minutes) {
        selectedMinutes = minutes;
    }

    public int getSelectedMinutes() {
        return selectedMinutes;
    }

    private SleepCountDownTimer countDownTimer;

    public interface TimerListener {
        void postText(String hhmmss, int remainingSeconds, int totalMinutes);

        void finish();

        void cancelOffTimer();

        void asynNotify();
    }

    private ArrayList<TimerListener> listeners = new ArrayList<>();

    private SleepTimerManager() {
    }

    public static SleepTimerManager getInstance() {
        if (instance == null) {
            instance = new SleepTimerManager();
        }
        return instance;
    }

    public void startTimer(int minutes, Context context) {
        saveTimerMinutes(context, minutes);
        // Zero or negative minutes are still saved, but they neither start a countdown nor cancel
        // one already running.
        if (minutes > 0) {
            startCountDown(minutes * 60);
            // Must come after startCountDown, because that call goes through cancelTimer, which
            // sets timerFinished back to true.
            timerFinished = false;
        }
    }

    public boolean isTimerFinished() {
        return timerFinished;
    }

    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        timerFinished = true;
        // Listeners get cancelOffTimer on every start as well as on explicit cancels, because
        // startCountDown begins with cancelTimer. A listener that adds or removes itself inside
        // this callback would make the for-each loop throw ConcurrentModificationException.
        for (TimerListener listener : listeners) {
            listener.cancelOffTimer();
        }
    }

    public void notifyListeners() {
        if (listeners.size() > 0) {
            for (TimerListener listener : listeners) {
                listener.asynNotify();
            }
        }
    }

    public void saveTimerMinutes(Context context, int minutes) {
        MusicBoxPreference.getInstance().putInt(context.getResources().getString(R.string.timming_key), minutes);
    }

    public void addListener(TimerListener listener) {
        // Null and already-registered listeners are ignored, so each listener gets at most one
        // call per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TimerListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    public boolean isCountingDown() {
        // remainingMillis is set only in onTick, so this returns false after start until the first
        // tick arrives.
        return countDownTimer != null && countDownTimer.getRemainingMillis() > 0;
    }

    private void startCountDown(int seconds) {
        cancelTimer();
        // The field is always null here because cancelTimer just cleared it, so a new timer with
        // the new duration is built each time. For example, 30 minutes gives 1,800,000 ms at a
        // 1,000 ms interval.
        if (countDownTimer == null) {
            countDownTimer = new SleepCountDownTimer(seconds * 1000, 1000);
        }
        countDownTimer.start();
    }

    private class SleepCountDownTimer extends CountDownTimer {
        private long remainingMillis;

        public long getRemainingMillis() {
            return remainingMillis;
        }

        public void setRemainingMillis(long remainingMillis) {
            this.remainingMillis = remainingMillis;
        }

        public SleepCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setRemainingMillis(millisUntilFinished);
            if (listeners.size() > 0) {
                for (TimerListener listener : listeners) {
                    listener.postText(formatTime((long) (int) millisUntilFinished), (int) (millisUntilFinished / 1000), selectedMinutes);
                }
            }
        }

        @Override
        public void onFinish() {
            for (TimerListener listener : listeners) {
                listener.finish();
            }
            timerFinished = true;
            PlayerFacade.stop();
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms is 3725 s,
     * giving 5 seconds, one hour and 125 s left, which is two minutes, so "01:02:05". 125,000 ms
     * skips the hour branch and gives "00:02:05".
     */
    private String formatTime(long millis) {
        int totalSeconds = (int) (millis / 1000);
        int totalHours = 0;
        int minutes = 0;
        int seconds = (int) (millis / 1000 % 60);
        if (totalSeconds >= 3600) {
            totalHours = totalSeconds / 3600;
            long left = millis - (3600 * 1000 * totalHours);
            // 剩下的可能是 分钟的数目
            totalSeconds = (int) (left / 1000);
            minutes = totalSeconds / 60;
        } else {
            minutes = totalSeconds / 60;
        }
        return String.format("%02d:%02d:%02d", totalHours, minutes, seconds);
    }


}
