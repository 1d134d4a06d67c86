/*
 * A floating view that starts parked near the bottom-right of the screen and can be dragged only
 * after a press held longer than 500 ms. On release it either flings toward a screen edge while
 * shrinking and fading, or glides back to its home spot. onTouchEvent records the touch start,
 * moves the view through dragView and feeds a VelocityTracker. On release it passes the measured
 * velocity to fling, which hands a target to the inner EdgeAnimator. Quick taps that stay within
 * the touch slop become performClick through clickView, and showing the view again restores home
 * position, full scale and opacity.
 */
package com.dalvotix.client.drama.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.util.ToolUtils;

public class FloatLayout2 extends LinearLayout {

    protected EdgeAnimator animator;
    private final String tag = "FloatLayout";
    private float lastRawX, lastRawY, downRawX, downRawY;
    private long downTime;
    private float touchStartX;
    private float touchStartY;
    private float viewStartX;
    private float viewStartY;
    private float downX;
    private float downY;
    private float rawX;
    private float rawY;
    private int touchSlop;
    private Context context;
    /**
     * Set only inside the drag branch, once the finger passes touchSlop; it keeps later MOVE
     * events dragging and makes isClick fail for the rest of the gesture.
     */
    private boolean moved = false;//拖动过
    private boolean pressed = false;
    private VelocityTracker velocityTracker;
    private int screenWidth ;
    private int screenHeight ;
    /**
     * Resting position, 66dp in from the right edge and 230dp up from the bottom of ScreenMetrics;
     * slow releases animate back here and each show resets to it.
     */
    private int homeX;
    private int homeY;



    public FloatLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FloatLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // 由于该体系中，可能存在快速滑动和fling,velocityTracker是一个滑动速度跟踪的辅助工具
        velocityTracker = VelocityTracker.obtain();
        animator = new EdgeAnimator();
        setClickable(true);
        updateScreenBounds();
        homeX = ScreenMetrics.screenWidth-ToolUtils.dip2px(context,66);
        homeY = ScreenMetrics.screenHeight-ToolUtils.dip2px(context,230);
        // Placement is posted with a 100 ms delay instead of being set inside the constructor, so
        // it is applied after construction finishes.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setX(homeX);
                setY(homeY);
            }
        },100);
        // The same slop is used both to start a drag and to reject a click.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event==null){
            return false;
        }
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                moved=false;
                pressed = true;
                downTime = System.currentTimeMillis();
                recordTouchStart(event);
                updateScreenBounds();
                // Stops any running fling or return animation so the finger takes over the view.
                animator.cancelAll();
                onTouchDown();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                lastRawX = downRawX;
                lastRawY = downRawY;
                velocityTracker.addMovement(event);// 将当前的位置信息
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging needs moved or a press older than 500 ms, and moved can only become
                // true inside this branch, so a drag always starts with that hold. Earlier MOVE
                // events are consumed without moving the view.
                if(moved||(Math.abs(System.currentTimeMillis() - downTime)>500)) {
                    rawX = (int)event.getRawX();
                    rawY = (int)event.getRawY();
                    lastRawX = event.getRawX();
                    dragView(event);
                    lastRawY = event.getRawY();
                    // The first move beyond touchSlop from the down point marks a real drag;
                    // pressed makes this switch happen once per gesture.
                    if (pressed &&
                            (Math.abs(rawX - downX) > touchSlop
                                    || Math.abs(rawY - downY) > touchSlop)) {
                        moved = true;
                        pressed = false;
                    }
                    // 将当前的位置信息添加到velocityTracker中，用于后面的速率计算
                    velocityTracker.addMovement(event);
                    break;
                }
                else{
                    return true;
                }
            // CANCEL takes the same path as UP, so an interrupted drag still settles through
            // fling.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(moved||(Math.abs(System.currentTimeMillis() - downTime)>500)) {
                    // Units of 1000 give velocities in pixels per second, which is the scale
                    // fling's 1000 threshold works in.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity();
                    float yVelocity = velocityTracker.getYVelocity();
                    KGLog.d("FloatLayout", "xVelocity:" + xVelocity);
                    KGLog.d("FloatLayout", "yVelocity:" + yVelocity + "\n\n");
                    velocityTracker.clear();
                    lastRawY = event.getRawY();
                    fling(xVelocity, yVelocity);
                    // A long hold that never leaves the slop both runs fling and counts as a
                    // click, because moved stays false.
                    if (isClick(event)) {
                        clickView();
                    }
                    // Resets the gesture state so the next ACTION_DOWN starts fresh.
                    downX = 0;
                    downY = 0;
                    moved=false;
                    pressed=false;
                    break;
                }else {
                    if (isClick(event)) {
                        clickView();
                    }
                    return true;
                }
            default:
                break;
        }
        return true;
    }

    protected void clickView() {
        performClick();
    }

    /**
     * Compares raw screen coordinates of the release with the down point on both axes; each offset
     * must be under touchSlop and the gesture must not have dragged.
     */
    private boolean isClick(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        boolean click = !moved
                && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop;
        return click;
    }


    /**
     * Adds the finger's raw offset since ACTION_DOWN to the view's start position, so the grabbed
     * point stays under the finger.
     */
    private void dragView(MotionEvent event) {
        setX(viewStartX + event.getRawX() - touchStartX);
        float downY = viewStartY + event.getRawY() - touchStartY;
        getHeight();
        dipToPx(100);
        setY(downY);
    }

    /**
     * Snapshots view and finger positions at ACTION_DOWN; dragView measures all later movement
     * against these.
     */
    private void recordTouchStart(MotionEvent event) {
        viewStartX = getX();
        viewStartY = getY();
        touchStartX = event.getRawX();
        touchStartY = event.getRawY();
    }

   private void onTouchDown(){

   }

    /**
     * Refreshed on every ACTION_DOWN so fling measures against the current ScreenMetrics size.
     */
    protected void updateScreenBounds() {
        screenWidth = ScreenMetrics.screenWidth;
        screenHeight = ScreenMetrics.screenHeight;
    }


    /**
     * Above 1000 px/s on either axis, the view travels along its velocity until it would reach the
     * first screen edge in its path. Otherwise it returns home without fading.
     */
    public void fling(float xVelocity, float yVelocity){
        boolean onLeft=isOnLeftHalf();
        int normalWidth = dipToPx(16);

        if (Math.abs(xVelocity) > 1000||Math.abs(yVelocity) > 1000) {
            // 按较先到达屏幕边缘的方向计算惯性终点
            float l_time = xVelocity>0 ? Math.abs((screenWidth - getX()) / xVelocity) : Math.abs(getX() / xVelocity);
            float r_time = yVelocity>0 ? Math.abs((screenHeight - getY()) / yVelocity) : Math.abs(getY() / yVelocity);
            float targetX;
            float targetY;
            // The shorter time wins, so the target lands on the edge reached first. In the example
            // the y time wins, giving targetY 0 and targetX about 433.
            if (l_time <= r_time) {
                targetY = getY() + yVelocity * l_time;
                targetX = getX() + xVelocity * l_time;
            } else {
                targetY = getY() + yVelocity * r_time;
                targetX = getX() + xVelocity * r_time;
            }
            // Passing true also runs the fade to alpha 0 and the shrink to 0.4 scale.
            animator.animateTo(targetX, targetY, true);
        }else {
            animator.animateTo(homeX,homeY,false);
        }
    }

    protected boolean isOnLeftHalf() {
        return getX() < screenWidth/2;
    }

    /**
     * Each show resets the view to home at full scale and opacity, undoing a fling's shrink and fade.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility==VISIBLE) {
            post(runnable);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setX(homeX);
            setY(homeY);
            setScaleX(1.0f);
            setScaleY(1.0f);
            setAlpha(1.0f);
        }
    };

    private int dipToPx(float dpValue) {
        return ToolUtils.dip2px(getContext(), dpValue);
    }

    protected class EdgeAnimator {

        private boolean animating;
        private ObjectAnimator animY = ObjectAnimator.ofFloat(FloatLayout2.this,
                "translationY", getY(), getY());
        private ObjectAnimator animX = ObjectAnimator.ofFloat(FloatLayout2.this,
                "translationX", getX(), getX());
        private ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(FloatLayout2.this,
                "alpha", 1.0f, 0.0f);
        private ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(FloatLayout2.this,
                "scaleX", 1.0f, 0.4f);
        private ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(FloatLayout2.this,
                "scaleY", 1.0f, 0.4f);

        {
            animX.setInterpolator(new DecelerateInterpolator());
            animY.setInterpolator(new DecelerateInterpolator());
            alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        private void animateTo(float targetX, float targetY, boolean fling) {
            this.animating = fling;
            animX.setFloatValues(getX(), targetX);
            animY.setFloatValues(getY(), targetY);

            if (fling) {
                alphaAnim.start();
                scaleXAnim.start();
                scaleYAnim.start();
            }
            animX.start();
            animY.start();
        }

        private void cancelAll() {
            if (animY.isRunning()) {
                animY.cancel();
            }
            if (animX.isRunning()) {
                animX.cancel();
            }
            if (alphaAnim.isRunning()) {
                alphaAnim.cancel();
            }
            if(scaleXAnim.isRunning()){
                scaleXAnim.cancel();
            }
            if(scaleYAnim.isRunning()){
                scaleYAnim.cancel();
            }
        }
    }

}
