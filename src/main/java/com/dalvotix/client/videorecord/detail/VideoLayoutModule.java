/*
 * Base for the modules of the video detail page, which share the host activity, presenter, video
 * id and display mode. The constructor computes the video's size and RelativeLayout parameters
 * once, from the screen size and the mode's aspect ratio, so subclasses read videoWidth,
 * videoHeight and getLayoutParams() without recomputing them. The activity is held through a
 * WeakReference and may come back null, which showToast and animateVisibility check. Subclasses
 * implement the lifecycle hooks and receive presenter results as a BaseLogic.LogicCallback.
 */
package com.dalvotix.client.videorecord.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.dalvotix.client.live_audio.widget.present.util.ScreenMetrics;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base layout module for video detail page components.
 *
 * @param <P> presenter type extending {@link BaseLogic}
 */
public abstract class VideoLayoutModule<P extends BaseLogic> implements BaseLogic.LogicCallback {

    /**
     * Set only when the screen is more than twice as tall as it is wide; then the width is the
     * screen width and the height its 16:9 equivalent, otherwise both are 0.
     */
    protected int fullScreenWidth;

    protected int fullScreenHeight;

    protected int videoHeight;

    protected int videoWidth;

    private RelativeLayout.LayoutParams layoutParams;

    private P presenter;

    private int mvId;

    private int displayMode;

    /**
     * Held weakly so the module does not keep a finished activity alive; getActivity() returns
     * null once the activity is collected.
     */
    private WeakReference<SingBaseCompatActivity> activityRef;

    private VideoRecordDetailEntity videoDetail;

    /**
     * One fade animator per view, so a new fade can cancel the running one; weak keys let views be
     * collected without explicit removal.
     */
    private final Map<View, ObjectAnimator> fadeAnimators = new WeakHashMap<>();

    public VideoLayoutModule(SingBaseCompatActivity activity, P presenter, int mvId, int displayMode) {
        this.activityRef = new WeakReference<>(activity);
        this.mvId = mvId;
        this.displayMode = displayMode;
        this.presenter = presenter;
        // Runs once, so later changes to ScreenMetrics do not update the size or the layout
        // params.
        computeLayout(displayMode);
    }

    /**
     * Bind views from the inflated layout.
     *
     * @param rootView inflated layout view
     */
    public abstract void bindViews(View rootView);

    /**
     * Initialize module related data.
     */
    public abstract void initData();

    /**
     * Set up adapters and initial view state.
     */
    public abstract void setupAdapter();

    /**
     * Bind view listeners.
     */
    public abstract void bindListeners();

    /**
     * Refresh the module's layout.
     */
    public abstract void refreshLayout();

    /**
     * Resume module behavior.
     */
    public abstract void resumeScroll();

    /**
     * Pause module behavior.
     */
    public abstract void pauseScroll();

    /**
     * Release resources held by this module.
     */
    public abstract void release();

    /**
     * Load remote data if necessary.
     */
    public abstract void loadIfNeeded();

    /**
     * Reset all state for this module.
     */
    public abstract void reset();

    public abstract void show();

    public abstract void hide();

    /**
     * Toggle the module visibility.
     */
    public abstract void toggle();

    /**
     * Handle play state changes.
     *
     * @param playing true when playback is running
     */
    public abstract void onPlayStateChanged(boolean playing);

    public abstract void onFocusChanged(boolean hasFocus);

    public abstract void clearState();

    public RelativeLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public P getPresenter() {
        return presenter;
    }

    public int getMvId() {
        return mvId;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public SingBaseCompatActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public VideoRecordDetailEntity getVideoDetail() {
        return videoDetail;
    }

    public void setVideoDetail(VideoRecordDetailEntity videoDetail) {
        this.videoDetail = videoDetail;
    }

    private void computeLayout(int displayMode) {
        int screenWidth = ScreenMetrics.screenWidth;
        float rate = VideoModel.getRate(displayMode);//宽高比
        int height, width;
        // A rate above 1 is wider than tall, so the width fills the screen and the height shrinks;
        // for example, 1080 px at 16:9 gives 607 px. Otherwise the height takes the screen width;
        // for example, a rate of 0.75 gives 810 x 1080.
        if (rate > 1) {
            height = (int) (screenWidth / rate);
            width = screenWidth;
        } else {
            width = (int) (screenWidth * rate);
            height = screenWidth;
        }
        videoHeight = height;
        videoWidth = width;
        switch (displayMode) {
            // Any mode other than 2, 3 and 4 fills the parent and uses the full screen size.
            default:
                videoHeight = ScreenMetrics.screenHeight;
                videoWidth = screenWidth;
                layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;

            case 2:
                // Example with a rate of 0.75 on a 1080 px screen: height 1080 and width 810, so
                // videoHeight = 1080 + 810 * 0.25 = 1282 and videoWidth = 1080.
                videoHeight = (int) (height + (width * (1 - rate)));
                videoWidth = height;
                layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;

            case 3:
                // Modes 3 and 4 keep the computed size; mode 3 pins it to the top and mode 4
                // centres it.
                layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;

            case 4:
                layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
        }

        if (ScreenMetrics.screenHeight / ((float) ScreenMetrics.screenWidth) > 2) {//isFullScreen
            this.fullScreenWidth = ScreenMetrics.screenWidth;
            // The integer division runs first: 1080 / 9 = 120, times 16 gives 1920; for widths not
            // divisible by 9 the result rounds down.
            this.fullScreenHeight = ScreenMetrics.screenWidth / 9 * 16;
        } else {
            this.fullScreenWidth = 0;
            this.fullScreenHeight = 0;
        }
    }

    /**
     * Show a toast message safely for the current activity.
     *
     * @param msg message to display
     */
    protected void showToast(String msg) {
        if (getActivity() == null) return;
        ToolUtils.showToast(getActivity(), msg);
    }

    /**
     * Fade a view out and hide it, or fade it in.
     *
     * @param view    target view
     * @param visible true to fade out and hide, false to fade in
     */
    protected void animateVisibility(final View view, boolean visible) {
        if (getActivity() == null) return;
        if (view == null) return;
        // Cancelling fires the old animator's end callback. The entry is removed before that and
        // the new animator is stored after, so the old callback cannot drop the new one. For an
        // old fade-out the callback sets GONE, which the VISIBLE below then overrides.
        ObjectAnimator running = fadeAnimators.remove(view);
        if (running != null) running.cancel();

        if (visible) {
            view.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    fadeAnimators.remove(view);
                    view.setVisibility(View.GONE);
                }
            });
            fadeAnimators.put(view, animator);
            animator.start();
        } else {
            view.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    fadeAnimators.remove(view);
                }
            });
            fadeAnimators.put(view, animator);
            animator.start();
        }
    }

}
