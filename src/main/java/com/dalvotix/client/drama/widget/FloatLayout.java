/*
 * Lets the user drag this floating panel anywhere and snaps it back to a home point near the
 * bottom-right corner. If it is dropped more than one of its own widths or heights away from home,
 * it hides and notifies a CloseListener. On down it records the view position and raw touch point;
 * on move it shifts the view by the raw finger delta; on up it settles or closes, then reports a
 * click if the finger stayed within touch slop. The home point comes from ScreenMetrics and dip
 * offsets, set in initLayout and setTargetY. setVisibility is overridden so each show first resets
 * position, scale and alpha after a delay.
 */
package com.dalvotix.client.drama.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.util.ToolUtils;

public class FloatLayout extends LinearLayout {
    /**
     * Created once in initLayout; reused for every snap-home animation and cancelled at each new
     * touch-down.
     */
    protected AnimHelper animHelper;
    private Context context;
    private int touchSlop;
    private float lastRawX;
    private float downRawY;
    private float lastRawY;
    /**
     * Home position in pixels: targetX is 66 dp from the screen's right edge and targetY 280 dp
     * above the given bottom value.
     */
    private int targetY;
    private int targetX;
    private final String TAG = "FloatLayout";
    /**
     * False until the first delayed VISIBLE reset has run; before that, showing the view waits for
     * the reset.
     */
    private boolean ready = false;
    private long downTime;
    private float downRawX;
    private float touchOffsetX;
    private float viewStartX; // 拖动开始时view左上角相对父容器的X坐标
    private float touchOffsetY;
    private float viewStartY; // 拖动开始时view左上角相对父容器的Y坐标
    private int screenWidth;
    /**
     * Set once a move passes the touch slop; blocks the click at release. pressed is cleared at
     * that moment, so the check fires at most once per gesture.
     */
    private boolean moved = false;
    private int screenHeight;
    private boolean pressed = false;
    private float pressRawX;
    private float pressRawY;
    private float currentRawX;
    private float currentRawY;

    public FloatLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public FloatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        animHelper = new AnimHelper();
        setClickable(true);
        loadScreenSize();
        // With a 1080 px screen and 3 px per dp, targetX is 1080 - 198 = 882.
        targetX = ScreenMetrics.screenWidth - dipToPx(66);
        targetY = ScreenMetrics.screenHeight - dipToPx(280);
        // Home is applied 100 ms later through the view's message queue, not during construction.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setX(targetX);
                setY(targetY);
            }
        }, 100);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public interface CloseListener {

        void onClose();
    }

    private CloseListener closeListener;

    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        ViewParent parent = this.getParent();
        if (parent != null) {
            // Stops ancestors from intercepting, so this view keeps the whole drag gesture.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                currentRawX = (int) ev.getRawX();
                currentRawY = (int) ev.getRawY();
                lastRawX = ev.getRawX();
                moveWithTouch(ev);
                lastRawY = ev.getRawY();
                // With a slop of 24, a press at x 100 and a move to x 130, the 30 px distance
                // marks the gesture as moved.
                if (pressed && (Math.abs(currentRawX - pressRawX) > touchSlop
                        || Math.abs(currentRawY - pressRawY) > touchSlop)) {
                    moved = true;
                    pressed = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A cancel only resets the flags, leaving the view wherever it was dragged with no
                // settle or close.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    lastRawY = ev.getRawY();
                    // Settling runs before the click check; a click still fires even if the
                    // release position triggers a close.
                    settleOrClose();
                    if (isClick(ev)) {
                        notifyClick();
                    }
                }
                pressRawX = 0;
                pressRawY = 0;
                moved = false;
                pressed = false;
                break;
            case MotionEvent.ACTION_DOWN:
                moved = false;
                pressed = true;
                downTime = System.currentTimeMillis();
                recordTouchDown(ev);
                loadScreenSize();
                // Stops any running snap-home so the drag starts from where the view is now.
                animHelper.cancelAnimations();
                resetDrag();
                lastRawX = downRawX = ev.getRawX();
                lastRawY = downRawY = ev.getRawY();
                pressRawX = ev.getRawX();
                pressRawY = ev.getRawY();
                break;
        }
        return true;
    }

    protected void notifyClick() {
        performClick();
    }

    private boolean isClick(MotionEvent ev) {
        int curRawX = (int) ev.getRawX();
        int curRawY = (int) ev.getRawY();
        // A click needs no slop-crossing move during the gesture and a release strictly within the
        // slop of the press point on both axes.
        return !moved && Math.abs(curRawX - pressRawX) < touchSlop && Math.abs(curRawY - pressRawY) < touchSlop;
    }

    /**
     * The view follows the finger by offset: starting at x 800 with a down at raw x 900, a finger
     * now at 850 puts the view at 750.
     */
    private void moveWithTouch(MotionEvent ev) {
        setX(viewStartX + ev.getRawX() - touchOffsetX);
        float newY = viewStartY + ev.getRawY() - touchOffsetY;
        getHeight();
        dipToPx(100);
        setY(newY);
    }

    private int dipToPx(float dip) {
        return ToolUtils.dip2px(getContext(), dip);
    }

    private void recordTouchDown(MotionEvent ev) {
        // 记录初始偏移量及按下时相对父容器的位置
        viewStartX = getX();
        viewStartY = getY();
        touchOffsetX = ev.getRawX();
        touchOffsetY = ev.getRawY();
    }

    /**
     * Refreshed on each touch-down so the stored sizes follow the current ScreenMetrics values.
     */
    protected void loadScreenSize() {
        screenWidth = ScreenMetrics.screenWidth;
        screenHeight = ScreenMetrics.screenHeight;
    }


    public void settleOrClose() {
        // Closes when the view lies more than one own height or width from home: with targetX 882
        // and width 150, x above 1032 or below 732 closes.
        if (getY() > (targetY + getHeight()) || getY() < (targetY - getHeight())
                || getX() > (targetX + getWidth()) || getX() < ((targetX - getWidth()))) {
            // alpha is set to 0 here; showing the view again through setVisibility resets
            // position, scale and alpha.
            setAlpha(0);
            setVisibility(GONE);
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else {
            animHelper.animateTo(targetX, targetY, false);
        }
    }

    /**
     * The start values passed here are placeholders; animateTo replaces both ends before every
     * run, and both axes decelerate.
     */
    protected class AnimHelper {
        private ObjectAnimator translationYAnimator;
        private ObjectAnimator translationXAnimator;
        private boolean pendingClose;

        public AnimHelper() {
            translationYAnimator = ObjectAnimator.ofFloat(FloatLayout.this, "translationY",
                    getY(), getY());
            translationXAnimator = ObjectAnimator.ofFloat(FloatLayout.this, "translationX",
                    getX(), getX());
            translationXAnimator.setInterpolator(new DecelerateInterpolator());
            translationYAnimator.setInterpolator(new DecelerateInterpolator());
        }

        /**
         * Both axes start together from the current getX and getY and run for the animator's
         * default duration.
         */
        private void animateTo(float x, float y, boolean close) {
            pendingClose = close;
            translationXAnimator.setFloatValues(getX(), x);
            translationYAnimator.setFloatValues(getY(), y);
            translationXAnimator.start();
            translationYAnimator.start();
        }

        /**
         * Cancelling leaves the view wherever the animation had reached.
         */
        private void cancelAnimations() {
            if (translationYAnimator.isRunning()) {
                translationYAnimator.cancel();
            }
            if (translationXAnimator.isRunning()) {
                translationXAnimator.cancel();
            }
        }
    }

    /**
     * Skips the super call when the visibility is already the requested value.
     */
    private void setVisibilityInternal(int visibility) {
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        // Once ready, the change applies at once. VISIBLE also resets position, scale and alpha 200 ms
        // later and then applies again. Before the first VISIBLE completes, only non-VISIBLE
        // values take effect at once.
        if (ready) {
            setVisibilityInternal(visibility);
        }
        if (visibility == VISIBLE) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The reset runs before the view is shown, so it appears at home, at full size
                    // and opaque.
                    setX(targetX);
                    setY(targetY);
                    setScaleX(1);
                    setScaleY(1);
                    setAlpha(1);
                    ready = true;
                    setVisibilityInternal(visibility);
                }
            }, 200);
        } else {
            setVisibilityInternal(visibility);
        }
    }

    /**
     * Home X is recomputed from the screen width and home Y is the given value minus 280 dp: with
     * y 1920 and 3 px per dp, targetY is 1080. The view jumps there after 100 ms without
     * animating.
     */
    public void setTargetY(int y) {
        targetX = ScreenMetrics.screenWidth - dipToPx(66);
        targetY = y - dipToPx(280);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setX(targetX);
                setY(targetY);
            }
        }, 100);
    }

    private void resetDrag() {
    }
}
