package com.dalvotix.client.login.onekey.quicklogin;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

/**
 * Counts down the wait before a verification code can be sent again. While it runs the view shows
 * the seconds left and takes no taps; at the end it reads 重新发送 and a tap runs the resend
 * listener.
 */
public class ResendCodeTimer extends CountDownTimer {

    private TextView targetView;

    public ResendCodeTimer(TextView targetView, long millisInFuture, long countDownInterval, View.OnClickListener resendListener) {
        super(millisInFuture, countDownInterval);
        this.targetView = targetView;
        targetView.setOnClickListener(resendListener);
    }

    public void startCountdown() {
        targetView.setEnabled(false);
        targetView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t7));
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        targetView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        targetView.setText("重新发送");
        targetView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        targetView.setEnabled(true);
    }
}
