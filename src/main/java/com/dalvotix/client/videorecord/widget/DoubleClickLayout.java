/*
 * Detects single and double taps itself in dispatchTouchEvent instead of relying on the View click
 * machinery. A down that comes within the double-tap timeout of the previous down fires the
 * double-click listener and swallows the rest of that gesture. Otherwise, the up posts a delayed
 * single-click task that the next down cancels. The task fires only if the finger stayed within
 * the touch slop. The click listener is kept in this class's own field, and touch listeners set
 * from outside are dropped.
 */
package com.dalvotix.client.videorecord.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 双击自定义Layout
 */
public class DoubleClickLayout extends RelativeLayout {

    /**
     * 上次按下的时间
     */
    private long lastClickTime;
    /**
     * 是否是双击
     */
    private boolean doubleClicked = false;
    /**
     * 按下后尚未移动超过阈值
     */
    private boolean pressed = false;
    /**
     * 表示按下后是否已移动超过阈值
     */
    private boolean moved = false;
    /**
     * 双击时间阈值（毫秒）
     */
    private int doubleTapSlop;
    /**
     * 移动抖动阈值
     */
    private int touchSlop;
    /**
     * 用于延时发送点击事件
     */
    private Runnable pendingClickTask;

    /**
     * The down values come from ACTION_DOWN and the up values from ACTION_UP, in this view's own
     * coordinates truncated to whole pixels, and the delayed click check compares them.
     */
    private int downX, downY, upX, upY, moveX, moveY;
    private View.OnClickListener clickListener;
    private OnDoubleClickListener doubleClickListener;

    public interface OnDoubleClickListener {
        void onDoubleClick(View v, MotionEvent e);
    }

    public DoubleClickLayout(Context context) {
        super(context);
        initSlop();
    }

    public DoubleClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSlop();
    }

    public DoubleClickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSlop();
    }

    /**
     * Reports only the listener kept in this class, which is the one the delayed click task calls.
     */
    @Override
    public boolean hasOnClickListeners() {
        return clickListener != null;
    }

    /**
     * The listener is not passed to the superclass, so the base View never calls it; clicks are
     * delivered only by the delayed task. Making the view clickable lets it consume the down, so
     * it keeps receiving the move and up events of the gesture.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (!isClickable()) {
            setClickable(true);
        }
        clickListener = l;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener l) {
        doubleClickListener = l;
    }

    // 触摸事件在 dispatchTouchEvent 中处理，忽略外部设置的监听
    @Override
    public void setOnTouchListener(OnTouchListener l) {}

    /**
     * The touch slop is in pixels scaled for screen density, and the double-tap timeout is in
     * milliseconds.
     */
    private void initSlop() {
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        doubleTapSlop = ViewConfiguration.getDoubleTapTimeout();

    }


    /**
     * 双击事件优先于单击：MotionEvent.ACTION_UP 后延时发送单击，
     * 在此期间再次 MotionEvent.ACTION_DOWN 会取消单击并触发双击。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long clickTime = System.currentTimeMillis();
                moved = false;
                pressed = true;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // 后续的MotionEvent.ACTION_DOWN 都会清除当前的
                if (pendingClickTask != null) {
                    removeCallbacks(pendingClickTask);
                    pendingClickTask = null;
                }
                // The lastClickTime > 0 check keeps the very first down from ever counting as a
                // double tap. Example: with a 300 ms timeout, downs at 1000 and 1200 ms differ by
                // 200, so a double click fires. Because lastClickTime is updated here too, a third
                // down within the timeout fires another double click.
                if (lastClickTime > 0 && (clickTime - lastClickTime) < doubleTapSlop) {
                    if (doubleClickListener != null) {
                        doubleClickListener.onDoubleClick(DoubleClickLayout.this, event);
                    }
                    lastClickTime = clickTime;
                    doubleClicked = true;
                    // Returning without calling super keeps this down from reaching child views.
                    return true;
                } else {
                    doubleClicked = false;
                    lastClickTime = clickTime;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                moveY = (int) event.getY();
                // Checks the slop only until the finger first leaves it; after that moved stays
                // true until the next down.
                if (pressed) {
                    if ((Math.abs(moveX - downX) > touchSlop) || (Math.abs(moveY - downY) > touchSlop)) {
                        moved = true;
                        pressed = false;
                    }
                }
                if (doubleClicked) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The up of a double tap schedules no click and is not passed on to children.
                if (doubleClicked) {
                    return true;
                }
                upX = (int) event.getX();
                upY = (int) event.getY();
                // The check runs when the task fires, after the delay. The up position must lie
                // strictly within the slop of the down position on both axes. Example: with a slop
                // of 16, a down at (100,100) and an up at (110,118) differ by 18 on y, so no click
                // fires.
                pendingClickTask = new Runnable() {
                    @Override
                    public void run() {
                        pendingClickTask = null;
                        if (hasOnClickListeners() && !moved
                                && ((Math.abs(upX - downX) < touchSlop) && (Math.abs(upY - downY) < touchSlop))) {
                            clickListener.onClick(DoubleClickLayout.this);
                        }
                    }
                };
                // Waiting one double-tap timeout gives a following down the chance to cancel this
                // click and become a double click instead.
                postDelayed(pendingClickTask, doubleTapSlop);
                break;
            default:
                break;
        }
        // Events not swallowed above still go through normal dispatch, so children receive them.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Drops a queued single click when the window is hidden, so it does not fire while the
        // view cannot be seen.
        if ((visibility == View.INVISIBLE) || (visibility == View.GONE)) {
            if (pendingClickTask != null) {
                removeCallbacks(pendingClickTask);
                pendingClickTask = null;
            }
        }
    }
}
