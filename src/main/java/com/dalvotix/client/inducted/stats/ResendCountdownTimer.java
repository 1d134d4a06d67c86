package com.dalvotix.client.inducted.stats;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

/**
 * @Description 倒计时的工具类
 */
public class ResendCountdownTimer extends CountDownTimer {

    /**
     * Kept for the timer's whole life; every tick and the finish write to this view, so it must
     * outlive the countdown.
     */
    private TextView targetView;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public ResendCountdownTimer(TextView targetView,final long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.targetView = targetView;
    }

    /**
     * Only switches to the waiting color before starting; the enabled state stays as the caller
     * set it until onFinish enables it.
     */
    public void startCountdown() {
        targetView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t7));
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59999 ms left shows "59s".
        SpannableString str = new SpannableString(millisUntilFinished / 1000 + "s" );
        targetView.setText(str);
    }

    @Override
    public void onFinish() {
        targetView.setText("重新发送");
        // Color comes from the current skin, not a fixed resource value.
        targetView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        targetView.setEnabled(true);
    }
}
