/*
 * Base class for the panels of a video record screen. Subclasses implement the lifecycle
 * callbacks, and this class keeps the state they share. The constructor works out the width, the
 * height, the RelativeLayout parameters and the sizes for tall screens from the position, before
 * any callback can run. The activity is held weakly, so getActivity may return null and the
 * helpers check it first. animateVisibility fades views in or out and tracks at most one running
 * fade per view.
 */
package com.dalvotix.client.videorecord.loadstate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.dalvotix.client.live_audio.widget.present.htmlimage.DisplayValues;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseVideoModule<L extends BaseLogic> implements BaseLogic.LogicCallback {
    protected int width, height;
    protected int mainSize, subSize;
    private int sourceType;
    private int position;
    private RelativeLayout.LayoutParams layoutParams;
    private WeakReference<SingBaseCompatActivity> activityRef;
    private VideoRecordDetailEntity recordDetail;
    private L presenter;
    /**
     * Holds at most one running fade per view. WeakHashMap holds the keys weakly, and an entry is
     * removed when its fade ends or is replaced.
     */
    private final Map<View, ObjectAnimator> fadeAnimators = new WeakHashMap<>();

    public abstract void bindViews(View view);

    public abstract void onInit();

    public abstract void onSetup();

    public abstract void onPause();

    public abstract void onShow();

    public abstract void onChatVisibilityChanged(boolean isShowing);

    public abstract void onVisibilityChanged(boolean isShowing);

    public abstract void onScrollToLatest();

    public abstract void onPauseScroll();

    public abstract void onDestroy();

    public abstract void onLoad();

    public abstract void onReset();

    public abstract void onExpand();

    public abstract void onCollapse();

    public abstract void onToggle();

    public abstract void onRelease();
    /**
     * Layout is computed before the constructor returns, so getLayoutParams and the size fields
     * are ready at once; it reads the screen size already held in DisplayValues.
     */
    public BaseVideoModule(SingBaseCompatActivity activity, L presenter, int sourceType, int position) {
        activityRef = new WeakReference<>(activity);
        this.sourceType = sourceType;
        this.position = position;
        this.presenter = presenter;
        setupLayout(position);
    }

    //根据位置设置高度以及初始化布局参数
    private void setupLayout(int position) {
        int screenWidth = DisplayValues.screenWidth;
        float rate = VideoModel.getRate(position);
        int h, w;
        // Example: with screenWidth 1080 and rate 0.5625, the else branch gives w 1080 and h 607;
        // with rate 1.5, the first branch gives h 1080 and w 720.
        if (rate > 1) {
            h = screenWidth;
            w = (int) (screenWidth / rate);
        } else {
            w = screenWidth;
            h = (int) (screenWidth * rate);
        }
        // The fields take the pair crosswise, width h and height w; positions 3 and 4 keep them
        // and pass the same pair to their layout parameters.
        height = w;
        width = h;
        switch (position) {
            case 2:
                width = w;
                // Example: w 1080, h 607 and rate 0.5625 give height (int)(607 × 0.4375 + 1080) =
                // 1345 and width 1080.
                height = (int) (h * (1- rate) + w);
                layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 3:
                layoutParams = new RelativeLayout.LayoutParams(h, w);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 4:
                layoutParams = new RelativeLayout.LayoutParams(h, w);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            default:
                width = screenWidth;
                height = DisplayValues.screenHeight;
                // -1 is MATCH_PARENT for both sides, while the width and height fields report the
                // full screen size.
                layoutParams = new RelativeLayout.LayoutParams(-1,-1);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
        }

        int screenHeight = DisplayValues.screenHeight;

        //屏幕高宽比大于2时按9:16计算尺寸
        float ratio = (float) screenHeight / (float) screenWidth;
        // Example: 1080 × 2400 gives a ratio of 2.22, so mainSize is 1080 and subSize is 1080 / 9
        // * 16 = 1920. The division is done on integers first, so a width of 1000 gives 111 * 16 =
        // 1776. A ratio of exactly 2 gives 0 for both.
        if (ratio > (float) 2) {
            mainSize = screenWidth;
            subSize = screenWidth / 9 * 16;
        } else {
            mainSize = 0;
            subSize = 0;
        }
    }

    public RelativeLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public L getPresenter() {
        return presenter;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getPosition() {
        return position;
    }

    public SingBaseCompatActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public VideoRecordDetailEntity getRecordDetail() {
        return recordDetail;
    }

    public void setRecordDetail(VideoRecordDetailEntity recordDetail) {
        this.recordDetail = recordDetail;
    }

    @UiThread
    protected void showToast(String msg) {
        if (getActivity() != null) {
            ToolUtils.showToast(getActivity(),msg);
        }
    }

    protected void animateVisibility(final View view,boolean close){
        if (getActivity()!=null&& view!=null){
            // The running fade is taken out of the map before it is cancelled. Cancelling calls
            // its onAnimationEnd, and because the entry is already gone, that callback cannot
            // remove the animator put in below. The visibility set afterwards also overrides the
            // GONE that a cancelled fade-out applies.
            ObjectAnimator running = fadeAnimators.remove(view);
            if (running != null) running.cancel();
            if (close){
                // The view is made visible so that the fade-out can be seen even if the view was
                // GONE; the listener sets it back to GONE only when the fade ends.
                view.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0f).setDuration(300);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fadeAnimators.remove(view);
                        view.setVisibility(View.GONE);
                    }
                });
                fadeAnimators.put(view, objectAnimator);
                objectAnimator.start();
            } else {
                view.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1).setDuration(300);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fadeAnimators.remove(view);
                    }
                });
                fadeAnimators.put(view, objectAnimator);
                objectAnimator.start();
            }
        }
    }


}
