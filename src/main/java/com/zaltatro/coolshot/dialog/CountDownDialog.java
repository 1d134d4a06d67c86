/*
 * Full-screen, transparent dialog that counts down one number per second with a pulse animation,
 * then reports onFinish and dismisses itself. startCountDown sets the count, builds the animator
 * once and posts the dialog itself, a Runnable, onto the text view. Each run shows the remaining
 * number, pulses it, posts itself again after 1000 ms and counts down. Starting at 3, the text
 * reads 3, 2, 1, then 0 at about three seconds, when onFinish runs. Cancelling, e.g. with the back
 * key, removes the pending run, stops the animation and calls onCancel3.
 */
package com.zaltatro.coolshot.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.coolshot.res.R;

public class CountDownDialog extends Dialog implements Runnable {

    private final TextView countText;
    private int startCount = 3;
    private int remaining;
    /**
     * Built on the first start and reused by later countdowns.
     */
    private ValueAnimator animator;
    private CountDownCallback callback;

    public CountDownDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);
        countText = new TextView(context);
        countText.setGravity(Gravity.CENTER);
        countText.setText(String.valueOf(startCount));
        countText.setTextColor(Color.WHITE);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 160);
        countText.getPaint().setFakeBoldText(true);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        setContentView(countText, params);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        setCanceledOnTouchOutside(false);

        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                // Without removing the pending run, the countdown would keep ticking after a
                // cancel and could still reach onFinish.
                countText.removeCallbacks(CountDownDialog.this);
                if (animator != null) {
                    animator.cancel();
                }
                if (callback != null)
                    callback.onCancel3();
            }
        });
    }

    private void startAnimation() {
        if (animator == null) {
            // Scale goes 1.0 to 1.3 and settles at 1.1 over 500 ms, while alpha rises from 0.5 to
            // 1.0 with the animated fraction.
            animator = ValueAnimator.ofFloat(1.0f, 1.3f, 1.1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    countText.setScaleX(value);
                    countText.setScaleY(value);
                    countText.setAlpha(animation.getAnimatedFraction() * 0.5f + 0.5f);
                }
            });
            animator.setDuration(500);
        }
        remaining = startCount;
        // A count of zero or less calls onFinish at once without ticking. startCountDown then
        // does not show the dialog.
        if (startCount <=0) {
            if (this.callback != null)
                this.callback.onFinish();
        } else {
            countText.setText(String.valueOf(startCount));
            // Drops a run still pending from an earlier countdown, so a restart never leaves two
            // chains ticking.
            countText.removeCallbacks(this);
            countText.post(this);
        }
    }

    public void startCountDown(int count) {
        setCountText(count);
        // startCount must be set before startAnimation, which copies it into remaining.
        startCount = count;
        startAnimation();
        if (startCount > 0) {
            show();
        }
    }

    private void setCountText(int count) {
        countText.setText(String.valueOf(count));
    }

    @Override
    public void run() {
        // Stops the previous pulse so that each number starts its own animation from the
        // beginning.
        animator.cancel();
        setCountText(remaining);
        if (remaining > 0) {
            animator.start();
            countText.postDelayed(this, 1000L);
            --remaining;
        } else {
            if (callback != null) {
                // onFinish is skipped when the dialog is no longer showing at zero, though dismiss
                // still runs.
                if (isShowing()) {
                    callback.onFinish();
                }
            }
            dismiss();
        }
    }

    public void setListener(CountDownCallback callback) {
        this.callback = callback;
    }

    public interface CountDownCallback {
        void onFinish();
        void onCancel3();
    }
}
