/*
 * Shows a three-second "3, 2, 1" overlay inflated from a ViewStub, changing a digit image and a
 * hint text as the time runs down. The container is inflated once by inflateAndShow, and showAgain
 * and hide reuse it after that. CountDownTick, a CountDownTimer that ticks every 500 ms, turns the
 * remaining milliseconds into a step through updateFromMillis, and updateStep redraws only when
 * that step changes. Each tick posts an EventMessage with code 4 on the event bus of
 * SvEnvInnerManager, and the finish posts code 3. cancelTimer puts lastStep back to -1, so a
 * restarted countdown always redraws step 3.
 */
package com.zaltatro.record.countdown;

import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.record.event.EventMessage;
import com.zaltatro.res.R;
import com.zaltatro.svedit.play.ManagedDelegate;
import com.zaltatro.svedit.play.Panel;

import java.lang.ref.WeakReference;

/**
 * 3,2,1,drop
 */
public class CountDownView implements Panel, ManagedDelegate {

    private ImageView countDownImage;
    private TextView hintText;
    private CountDownTick timer;
    private View container;
    private FragmentActivity activity;
    /**
     * -1 means no step has been drawn yet, so the next updateStep call always redraws.
     */
    private int lastStep = -1;

    public CountDownView(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The first call inflates the stub and binds the views. Later calls only make the container
     * visible and restart the timer, because a ViewStub can be inflated only once.
     */
    public void inflateAndShow(ViewStub viewStub) {
        if (container != null) {
            showAgain();
            return;
        }
        container = viewStub.inflate();
        bindViews();
        startTimer();
    }

    private void bindViews() {
        countDownImage = (ImageView) container.findViewById(R.id.fx_sv_recorder_count_down_txt);
        hintText = (TextView) container.findViewById(R.id.sv_recorder_count_down_hint_text);
    }

    public void showAgain() {
        // Only valid after inflateAndShow has set container.
        container.setVisibility(View.VISIBLE);
        startTimer();
    }

    @Override
    public void hide() {
        // Cancelling first stops any later tick or finish from posting countdown events while the
        // view is hidden.
        cancelTimer();
        container.setVisibility(View.GONE);
    }

    @Override
    public boolean isShown() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    private void updateStep(int step) {
        // Ticks that arrive before bindViews has run are ignored.
        if (countDownImage == null) {
            return;
        }
        // At 500 ms ticks, two ticks usually map to one step, for example 2999 and 2499 both give
        // 3, so the second tick skips the redraw.
        if (this.lastStep == step) {
            return;
        }
        this.lastStep = step;
        hintText.setText(hintText.getResources().getString(R.string.sv_recorder_count_down_hint_text, step));
        switch (step) {
            case 3:
                countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_3_238x400);
                setViewsVisibility(View.VISIBLE);
                break;
            case 2:
                countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_2_238x400);
                setViewsVisibility(View.VISIBLE);
                break;
            case 1:
                countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_1_238x400);
                setViewsVisibility(View.VISIBLE);
                break;
            // Step 0 (finished) and -1 (more than 3000 ms left) hide the image and the hint but
            // leave the container visible.
            default:
                setViewsVisibility(View.GONE);
                break;
        }
    }

    private void setViewsVisibility(int visibility) {
        countDownImage.setVisibility(visibility);
        hintText.setVisibility(visibility);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The reset makes the next countdown redraw its first step even when that step is the same
        // as the last one shown.
        lastStep = -1;
    }

    public void startTimer() {
        // Cancelling first means that at most one timer drives this view.
        cancelTimer();
        //3秒,时间到隐藏
        timer = new CountDownTick(this, 3000L);
        timer.start();
    }

    /**
     * Maps the remaining time to the whole second it falls in, for example 2499 gives 3, 1500
     * gives 2, 600 gives 1 and 0 gives 0.
     */
    private void updateFromMillis(long millis) {
        int step;
        if (millis <= 0) {
            step = 0;
        } else if (millis <= 1000) {
            step = 1;
        } else if (millis <= 2000) {
            step = 2;
        } else if (millis <= 3000) {
            step = 3;
        } else {
            step = -1;
        }
        updateStep(step);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        cancelTimer();
    }

    /**
     * The class is static and holds a WeakReference, so a running timer does not keep the view or
     * its activity alive. Once the view is collected, the callbacks do nothing.
     */
    private static class CountDownTick extends CountDownTimer {

        private WeakReference<CountDownView> owner;
        private long durationMs;

        public CountDownTick(CountDownView owner, long durationMs) {
            super(durationMs, 500);
            this.durationMs = durationMs;
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            CountDownView owner = this.owner.get();
            if (owner == null) {
                return;
            }
            owner.updateFromMillis(millisUntilFinished);
            // The tick event is posted after the display has been updated for this tick.
            SvEnvInnerManager.getInstance().eventBusPost(new EventMessage((short) 4));
        }

        @Override
        public void onFinish() {
            CountDownView owner = this.owner.get();
            if (owner == null) {
                return;
            }
            // Forcing 0 hides the digit and the hint even if the last tick left a step on screen.
            owner.updateFromMillis(0);
            SvEnvInnerManager.getInstance().eventBusPost(new EventMessage((short) 3));
        }
    }

}
