/*
 * Turns the first child into a header that scrolls out of view before any inner scrolling view
 * takes over. onMeasure makes the layout taller by the header height (maxY, or measureY when set),
 * so the offset can run from minY up to maxY. dispatchTouchEvent tracks each gesture and decides
 * whether it is horizontal or vertical. While the layout is not stuck at maxY, or the
 * ScrollableViewHelper reports its view at the top, it scrolls with scrollBy, and on finger up it
 * may start a Scroller fling. computeScroll advances that fling and hands any remaining velocity
 * to the helper through fling2. scrollBy and scrollTo clamp every offset, ask CustomScrollListener
 * whether going below minY is allowed, and keep curY equal to the last applied offset.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zaltatro.framework.component.debug.KGLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NewScrollableLayout extends LinearLayout {

    private Context context;
    /**
     * Runs the fling started on ACTION_UP; computeScroll reads it on each frame, and ACTION_DOWN
     * stops it.
     */
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Reports whether the inner scrollable view is at its top, and takes over leftover fling
     * velocity through fling2.
     */
    private ScrollableViewHelper scrollHelper;
    /**
     * Taken from ViewConfiguration in the constructor; setTouchSlop can replace it. It gates
     * direction decisions and whether a fling is tried.
     */
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Cached platform level; getVelocity uses it to pick how velocity is computed.
     */
    private int sdkVersion;

    /**
     * DOWN means the scroll offset grows (finger moving up, after the velocity sign flip); UP
     * means the offset shrinks.
     */
    private static final int DIRECTION_DOWN = 0;
    private static final int DIRECTION_UP = 1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface DIRECTION {
    }

    /**
     * Cached by getChildViewPage. While scrolling, it is told not to intercept so horizontal
     * paging doesn't steal the drag.
     */
    private android.support.v4.view.ViewPager viewPager;

    /**
     * Child 0, assigned in onMeasure; its measured height becomes maxY and headHeight.
     */
    private View headView;
    /**
     * Previous event position in view coordinates; a MOVE scrolls by lastY minus the current y.
     */
    private float lastY;
    private float lastX;

    /**
     * Raw screen offsets from the down point; used only to work out verticalLocked.
     */
    private float deltaX;
    private float deltaY;
    private float rawX;
    private float rawY;
    private float rawDownX;
    private float rawDownY;

    /**
     * Down position in view coordinates. It is set before children see ACTION_DOWN, so
     * onInterceptTouchEvent measures its shifts from it.
     */
    private float downX;
    private float downY;
    private int flingDirection;
    /**
     * Scroller y from the previous computeScroll frame; an upward fling moves the layout by the
     * difference.
     */
    private int lastFlingY;
    /**
     * Last y passed to scrollBy; reported to ScrollListener as dy.
     */
    private int lastScrollDy;
    /**
     * 是否为竖直方向滑动
     */
    private boolean verticalScroll;
    /**
     * True from ACTION_DOWN until a move is classed as horizontal or vertical; the choice then
     * holds for the rest of the gesture.
     */
    private boolean firstMove;
    /**
     * 按下位置是否位于头部区域内
     */
    private boolean headHidden;
    /**
     * 是否是拖动事件
     */
    private boolean dragging = false;
    /**
     * Recomputed on every MOVE from raw screen offsets; nothing in this layout reads it.
     */
    private boolean verticalLocked;
    /**
     * While true, MOVE events don't scroll this layout. dispatchTouchEvent rewrites it on every
     * event from disableScroll and canIntercept().
     */
    private boolean disallowIntercept;
    /**
     * Last offset applied by scrollTo after clamping; isSticked compares it with maxY.
     */
    public int curY;
    /**
     * Lower bound of the offset. Only CustomScrollListener.canExceedMinY can let scrolling pass
     * below it.
     */
    private int minY = 0;
    /**
     * When true, onMeasure leaves maxY as it is instead of resetting it to the header height.
     */
    private boolean maxYLocked = false;
    /**
     * Upper bound of the offset, normally the measured header height.
     */
    private int maxY = 0;
    /**
     * When positive, onMeasure adds it to the height instead of maxY; the scroll limit stays maxY.
     */
    private int measureY = 0;
    private boolean handleCancel = false;
    /**
     * Raw vertical travel, in pixels, that must be exceeded before verticalLocked can clear.
     */
    private int scrollDeltaThreshold = 10;
    private int headHeight;
    private String logTag = "KtvScrollableLayout";
    /**
     * Offset at ACTION_DOWN.
     */
    private int downScrollY;
    /**
     * 是否启用滑动时拦截事件
     */
    private boolean interceptWhenScrolling = false;
    /**
     * interceptWhenScrolling如果为true，
     * 竖直位移超过且水平位移小于interceptTouchSlop时将拦截
     */
    private int interceptTouchSlop = 10;
    /**
     * 是否禁止滑动，优先级大于 canIntercept()
     */
    private boolean disableScroll = false;
    /**
     * When false, dispatchTouchEvent skips all scrolling logic and dispatches like a plain
     * ViewGroup.
     */
    private boolean dispatchEventEnable = true;

    public void setDispatchEventEnable(boolean dispatchEventEnable) {
        this.dispatchEventEnable = dispatchEventEnable;
        if (isDebugTag())
            Log.e("dbgtrace_DispatchEvent", "dispatchEventEnable : " + dispatchEventEnable);
    }

    /**
     * When true, dispatchTouchEvent hands each event to the children first and sets
     * disallowIntercept, so moves no longer scroll this layout.
     */
    public void setDisableScroll(boolean disableScroll) {
        this.disableScroll = disableScroll;
        if (isDebugTag())
            Log.e("dbgtrace_DisableScroll", "disableScroll : " + disableScroll);
    }

    /**
     * Overrides the platform slop for the current and later gestures.
     */
    public void setTouchSlop(int touchSlop) {
        this.touchSlop = touchSlop;
    }

    /**
     * Makes sure onRealScrollStop fires at most once per gesture; ACTION_DOWN clears it.
     */
    private boolean realScrollStopped = true;
    /**
     * 手指是否已抬起
     */
    private boolean scrollActive = true;

    private MotionEventListener motionEventListener;
    private ScrollListener scrollListener;
    private CustomScrollListener customListener;
    /**
     * Asked on every clamp below minY. It may write a speed divisor into realScrollSpeed[0].
     */
    public interface CustomScrollListener {
        /**
         * 是否可以滑动限制之外的位置
         * @param toY 滚动结束的目标位置
         * @param minY 位置限制
         * @param deltaY 增量值
         * @param realScrollSpeed 滚动速度
         */
        boolean canExceedMinY(int toY, int minY, int deltaY, float[] realScrollSpeed);

        /**
         * Called through notifyRealScrollStop once per gesture, after the finger is up and the
         * layout has stopped or no fling started.
         */
        void onRealScrollStop(int y, int minY);
    }

    public interface ScrollListener {
        /**
         * Fired from every scrollTo. Since View.scrollBy goes through scrollTo, drags and flings
         * fire it too.
         */
        void onScrollChanged(int y, int maxY, int dy);
        /**
         * Fired on ACTION_UP before the fling decision, whenever the gesture qualifies for one.
         */
        void onScrollFling(MotionEvent e, int y, int maxY, int dy);
    }

    /**
     * Receives every event that passes the dispatchEventEnable check, before it is handled here.
     */
    public interface MotionEventListener {
        void onMotionEvent(MotionEvent ev);
    }

    public void setOnMotionEventListener(MotionEventListener l) {
        this.motionEventListener = l;
    }

    public void setOnScrollListener(ScrollListener l) {
        this.scrollListener = l;
    }

    public void setOnCustomListener(CustomScrollListener l) {
        this.customListener = l;
    }
    private boolean pointerAction=false;// 最后的 action 是否是 pointer 事件
    private boolean dealPointer=false;// 是否处理 pointer 事件

    /**
     * Returning true makes dispatchTouchEvent set disallowIntercept, so this layout stops
     * scrolling for that event.
     */
    public interface InterceptCallback {
        boolean canIntercept();
    }
    private InterceptCallback interceptCallback;
    public void setOnInterceptCallback(InterceptCallback interceptCallback) {
        this.interceptCallback = interceptCallback;
    }
    public void setTAG(String logTag) {
        this.logTag = logTag;
    }

    private boolean canIntercept() {
        return (interceptCallback != null && interceptCallback.canIntercept());
    }

    /**
     * 获取辅助类
     */
    public ScrollableViewHelper getHelper() {
        return scrollHelper;
    }

    public NewScrollableLayout(Context context) {
        this(context, null);
    }

    public NewScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Forces vertical orientation and reads the scaled touch slop and fling velocity limits that
     * gesture handling uses.
     */
    public NewScrollableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.scrollHelper = new ScrollableViewHelper();
        this.scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        sdkVersion = Build.VERSION.SDK_INT;
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the header first so its height is known. Then the whole layout is measured
        // EXACTLY at the given height plus maxY, or plus measureY when that is positive. Example:
        // parent 1000 and header 300 give a 1300-pixel layout; scrolling by 300 hides the header
        // and leaves 1000 pixels of content visible.
        headView = getChildAt(0);
        if (headView != null) {
            measureChildWithMargins(headView, widthMeasureSpec, 0, 0, 0);
            if (!maxYLocked) {
                maxY = headView.getMeasuredHeight();
            }
            headHeight = headView.getMeasuredHeight();
        }
        // The added height decides how far content can move up; it uses the size from
        // heightMeasureSpec whatever its mode.
        if (measureY > 0) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec)
                            + measureY, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec)
                            + maxY, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onFinishInflate() {
        // headView is set only in onMeasure, so the header-clickable step does nothing here; later
        // calls from onLayout can apply it.
        getChildViewPage();
        super.onFinishInflate();
    }

    /**
     * 查找主要ViewPage
     */
    public android.support.v4.view.ViewPager getChildViewPage() {
        // Returns the cached pager once found, so the scan and the header change below happen only
        // until a ViewPager child exists.
        if (viewPager != null) {
            return viewPager;
        }
        /** 如果没找到ViewPage则把头部设为可以点击，避免点击穿透到下面。*/
        if (headView != null && !headView.isClickable()) {
            headView.setClickable(true);
        }
        int childCount = getChildCount();
        // Only direct children are scanned; if several are ViewPagers, the last one wins.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                if (child instanceof android.support.v4.view.ViewPager) {
                    viewPager = (android.support.v4.view.ViewPager) child;
                }
            }
        }
        return viewPager;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Repeats the lookup so pagers added after inflation are found.
        getChildViewPage();
    }

    /**
     * 设置是否在竖直滑动时拦截事件。
     * 注意：此属性一旦设为true，竖直滑动时手势将被当前控件拦截，子控件不再响应。
     * @param intercept 是否启用
     */
    public void setInterceptWhenScrolling(boolean intercept) {
        this.interceptWhenScrolling = intercept;
    }

    public void setInterceptTouchSlop(int slop) {
        this.interceptTouchSlop = slop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes the gesture from children once vertical travel from the down point exceeds
        // interceptTouchSlop while horizontal travel stays under it. Example with slop 10: dy 25
        // and dx 3 intercept; dx 12 does not.
        if (interceptWhenScrolling
                && event.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(downY - event.getY()) > interceptTouchSlop
                && Math.abs(downX - event.getX()) < interceptTouchSlop) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    private boolean isDebugTag() {
        // Debug logs go out only in debug builds and only for an instance tagged with that exact
        // string.
        return KGLog.DEBUG && getTag() != null && getTag() instanceof String && "TingMainFragment".equals(getTag());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b = false;
        if (!dispatchEventEnable) {
            if (isDebugTag())
                Log.e("dbgtrace_dispatch", "dispatchEventEnable: " + dispatchEventEnable);
            return super.dispatchTouchEvent(ev);
        }
        // In this mode children get the event right away, and disallowIntercept makes the MOVE
        // case below skip scrolling.
        if (disableScroll || canIntercept()) {
            disallowIntercept = true;
            if (isDebugTag())
                Log.e("dbgtrace_dispatch", " ; disableScroll: " + disableScroll + " ; canIntercept(): " + canIntercept());
            super.dispatchTouchEvent(ev);
        } else {
            disallowIntercept = false;
        }
        if (isDebugTag()) {
            Log.e("dbgtrace_dispatch", "" + b);
        }
        boolean flag = false;
        float currentY = ev.getY();
        float currentX = ev.getX();
        // Total shifts from the down point, truncated to whole pixels; the direction tests and the
        // fling check use them.
        int shiftY = (int) Math.abs(currentY - downY);
        int shiftX = (int) Math.abs(currentX - downX);
        if (motionEventListener != null) {
            motionEventListener.onMotionEvent(ev);
        }

        switch (ev.getActionMasked()) {
            // Marks that the finger count changed. With dealPointer set, the next move that would
            // scroll skips one step; lastY is still updated, so the jump caused by the changed
            // pointer is dropped.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                setLastActionIsPointer(true);
                break;

            // Resets per-gesture state. forceFinished stops a running fling, so the touch catches
            // the content where it is.
            case MotionEvent.ACTION_DOWN:
                realScrollStopped = false;
                scrollActive = false;
                setLastActionIsPointer(false);
                disallowIntercept = false;
                verticalLocked = false;
                rawDownX = ev.getRawX();
                rawDownY = ev.getRawY();

                firstMove = true;
                verticalScroll = true;
                downX = currentX;
                downY = currentY;// 拖动滑动判断 onInterceptTouchEvent
                lastX = currentX;
                lastY = currentY;
                dragging = false;
                downScrollY = getScrollY();
                // Adds the scroll offset so the touch y is compared in content coordinates.
                updateStickState((int) currentY, headHeight, getScrollY());// 根据按下位置判断是否落在头部区域
                resetVelocityTracker();
                velocityTracker.addMovement(ev);
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returns before the tracker or lastY is updated, so moves made while blocked
                // leave no trace.
                if (disallowIntercept || disallowScroll) {
                    break;
                }
                ensureVelocityTracker();
                velocityTracker.addMovement(ev);
                // Positive when the finger moves up, which raises the offset and moves content up.
                float dy = lastY - currentY;

                // Horizontal when shiftX > slop and shiftY/shiftX < 0.1, vertical when shiftY >
                // slop and the ratio is above 0.1. With slop 8: shiftX 40, shiftY 3 gives 0.075,
                // so horizontal; shiftY 20, shiftX 10 gives 2, so vertical. verticalScroll starts
                // true, so moves count as vertical until decided.
                if (firstMove) {
                    // 根据当前滑动，判断是横滑还是竖滑
                    if (shiftX > touchSlop && shiftY * 1.0 / shiftX < 0.1) {
                        firstMove = false;
                        verticalScroll = false;
                    } else if (shiftY > touchSlop && (shiftY * 1.0) / (1.0 * shiftX) > 0.1) {
                        firstMove = false;
                        verticalScroll = true;
                    }
                }
                if (!noShiftXYLimit) {// 如果不是外界特殊处理强制关闭，那么如果小于， shiftY * 1.0 / shiftX > 0.1 那么就认为是横向
                    // Re-tested on every move, apart from firstMove. The divisor is a double, so a
                    // shiftX of 0 makes the ratio Infinity and passes whenever shiftY exceeds the
                    // slop.
                    if (shiftY > touchSlop && (shiftY * 1.0) / (1.0 * shiftX) > 0.1) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    flag = noShiftXYLimit;// 如果外界强制关闭横竖限制，那么也放行
                }

                if (!flag) {
                    Log.e("dbgtrace" + 1, "shiftY: " + shiftY);
                    Log.e("dbgtrace" + 1, "shiftX: " + shiftX);
                    Log.e("dbgtrace" + 1, "mTouchSlop: " + touchSlop);
                }
                Log.e("dbgtrace" + 2, "flag2: " + verticalScroll);
                Log.e("dbgtrace" + 2, "limitShiftXY: " + flag);
                Log.e("dbgtrace" + 2, "!isSticked(): " + (!isSticked()) + " mCurY: " + curY + " mMaxY: " + maxY);
                Log.e("dbgtrace" + 2, "mHelper.isTop(): " + scrollHelper.isAtTop());

                // Same condition as the scroll gate below, but without the flag test.
                dragging = verticalScroll && (!isSticked() || scrollHelper.isAtTop());
                /*
                考虑的情况：1、粘连，并且 scrollHelper.isAtTop()--相当于内嵌的 ScrollView 滑到顶部
                2、没有粘连
                总结：只要不粘连，就可以移到上面；如果粘连 并且 scrollHelper.isAtTop() 也可以继续移到上面；如果 粘连 并且 !scrollHelper.isAtTop() 就不能移动上面，应该拦下来，交给 ScrollView 处理
                 */
                // 滑动模式--决定主控件移动位置
                if (verticalScroll && flag) {
                    // Scrolls only while not stuck at maxY, or when the inner view is already at
                    // its top; otherwise the inner view keeps the drag.
                    if (!isSticked() || scrollHelper.isAtTop()) {
                        if (viewPager != null) {
                            viewPager.requestDisallowInterceptTouchEvent(true);
                        }
                        if (isDealingPointer()) {
                            setLastActionIsPointer(false);
                        } else {
                            // Adds 0.5 before truncating, so a dy of 3.7 scrolls by 4.
                            scrollBy(0, (int) (dy + 0.5));
                            // Clears pressed state and pending clicks in the children, so a drag
                            // doesn't end as a tap or long press.
                            cancelPendingInputs();
                        }
                    }
                }

                // Updated even when nothing scrolled, so each dy covers a single event.
                lastX = currentX;
                lastY = currentY;
                rawX = ev.getRawX();
                rawY = ev.getRawY();

                deltaX = (int) (rawX - rawDownX);
                deltaY = (int) (rawY - rawDownY);

                // Cleared only when raw vertical travel beats scrollDeltaThreshold and is more
                // than ten times the horizontal travel. With threshold 10: deltaY 50 and deltaX 4
                // gives 5 > 4, so unlocked; deltaX 6 keeps it locked.
                if (Math.abs(deltaY) > scrollDeltaThreshold && (Math.abs(deltaY) * 0.1) > Math.abs(deltaX)) {
                    verticalLocked = false;
                } else {
                    verticalLocked = true;
                }

                break;

            case MotionEvent.ACTION_UP:
                scrollActive = true;
                dragging = false;
                // 竖直滑动距离超过 touchSlop 且控件已滚动时，尝试投掷
                if (verticalScroll && shiftY > shiftX && shiftY > touchSlop
                        && getScrollY() > touchSlop) {
                    if (scrollListener != null) {
                        scrollListener.onScrollFling(ev, getScrollY(), maxY, lastScrollDy);
                    }
                    // Pixels per second, capped at the platform maximum.
                    velocityTracker.computeCurrentVelocity(1000,
                            maxFlingVelocity);
                    float velocityY = velocityTracker.getYVelocity();// 一秒钟可移动多少像素
                    // Negated so a positive value means the offset grows, matching DIRECTION_DOWN.
                    velocityY = -velocityY;
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        flingDirection = velocityY > 0 ? DIRECTION_DOWN : DIRECTION_UP;
                        float[] realScrollSpeed = new float[1];
                        // No fling starts when the layout is already stuck and the offset would
                        // grow, or when the listener allows going below minY and curY is already
                        // below it.
                        if (flingDirection == DIRECTION_DOWN && isSticked()) {
                            flag = false;
                        } else if (canExceedMinY(0, minY, 0, realScrollSpeed) && curY < minY) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    } else {
                        flag = false;
                    }
                    if (flag) {
                        // Bounds are left open because scrollTo does all clamping. lastFlingY
                        // seeds the per-frame delta that computeScroll uses for upward flings.
                        scroller.fling(0, getScrollY(), 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                        scroller.computeScrollOffset();
                        lastFlingY = getScrollY();
                        invalidate();
                    } else {
                        notifyRealScrollStop();
                    }
                    // When the down landed in the header area, or the layout isn't stuck, children
                    // get CANCEL instead of UP, so the drag doesn't become a click. The original
                    // action is put back afterwards.
                    if (headHidden || !isSticked()) {// 向子控件发送取消事件
                        int action = ev.getAction();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        boolean handled = super.dispatchTouchEvent(ev);
                        ev.setAction(action);
                        return handled;
                    }
                } else {
                    notifyRealScrollStop();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // After a vertical gesture that started in the header and moved past the slop,
                // children get CANCEL and handling stops here.
                if (verticalScroll) {
                    if (headHidden
                            && (shiftX > touchSlop || shiftY > touchSlop)) {
                        int action = ev.getAction();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        boolean handled = super.dispatchTouchEvent(ev);
                        ev.setAction(action);
                        return handled;
                    }
                }

                break;
        }

        // Every event still reaches the children; exceptions they throw are swallowed. Returning
        // true keeps the rest of the gesture coming to this layout.
        try {
            super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            if (KGLog.DEBUG) {
                KGLog.d(logTag, "dispatchTouchEvent exception");
            }
        }
        return true;
    }

    private void cancelPendingInputs() {
        dispatchSetPressed(false);
        // onCancelPendingInputEvents exists only from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != null) {
                    child.onCancelPendingInputEvents();
                }
            }
        }
    }

    /**
     * From API 14 it uses the Scroller's current velocity; the distance and duration arguments are
     * used only below that.
     */
    private int getVelocity(int distance, int duration) {
        if (scroller == null) {
            return 0;
        }
        if (sdkVersion >= 14) {
            return (int) scroller.getCurrVelocity();
        } else {
            return distance / duration;
        }
    }

    @Override
    public void computeScroll() {
        boolean result = scroller.computeScrollOffset();
        if (KGLog.DEBUG) {
            KGLog.d(logTag, "computeScroll() 001 result: " + result);
        }

        if (!result) {
            notifyRealScrollStop();
            return;
        }

        int currY = scroller.getCurrY();
        if (KGLog.DEBUG) {
            KGLog.d(logTag, "computeScroll() 002 currY: " + currY + ", mCurY: " + curY);
        }

        // When the offset grows and reaches maxY, the rest of the fling goes to the inner view:
        // for example, finalY 900 and currY 600 give 300 pixels, over the Scroller's remaining
        // time.
        if (flingDirection == DIRECTION_DOWN) {
            if (isSticked()) {
                int v = scroller.getFinalY() - currY;
                int duration = diff(scroller.getDuration(), scroller.timePassed());
                scrollHelper.fling2(getVelocity(v, duration), v, duration);
                scroller.forceFinished(true);
                return;
            }
            // View.scrollTo redraws only when the offset changes, and this branch doesn't call
            // invalidate. Stepping one pixel past curY keeps frames coming until the layout sticks
            // or the Scroller ends.
            if (currY == curY) {
                scrollTo(0, currY + 1);
            } else {
                scrollTo(0, currY);
            }
        } else {
            // When the offset shrinks and the inner view is at its top, the layout moves by this
            // frame's Scroller delta. If the listener allows going below minY and the target is
            // below it, the layout snaps to minY and the fling stops.
            if (scrollHelper.isAtTop()) {
                int dy = currY - lastFlingY;
                int toY = getScrollY() + dy;
                float[] realScrollSpeed = {1};
                boolean canExceedMinY = canExceedMinY(toY, minY, dy, realScrollSpeed);
                if (canExceedMinY && toY < minY && curY > 0) {
                    toY = minY;
                    scroller.forceFinished(true);
                    if (KGLog.DEBUG) {
                        KGLog.d(logTag, "computeScroll() canExceedMinY -- toY: " + toY);
                    }
                }

                scrollTo(0, toY);
                // Stops when minY is reached and the listener forbids going further.
                if (curY <= minY && !canExceedMinY) {
                    scroller.forceFinished(true);
                    return;
                }
            } else {
                // When the inner view isn't at its top and the layout has reached 0, the leftover
                // fling is handed to the inner view with negated velocity.
                if (curY == 0) {
                    int v = scroller.getFinalY() - currY;
                    int duration = diff(scroller.getDuration(), scroller.timePassed());
                    scrollHelper.fling2(-getVelocity(v, duration), v, duration);
                    scroller.forceFinished(true);
                    return;
                }
            }
            invalidate();
        }

        // Not reached on frames that return early; a finished fling doesn't need it.
        lastFlingY = currY;
    }

    @Override
    public void scrollBy(int x, int y) {
        lastScrollDy = y;
        int scrollY = getScrollY();
        int toY = scrollY + y;
        if (KGLog.DEBUG) {
            KGLog.d(logTag, "scrollBy() x: " + x + ", y: " + y
                    + ", scrollY: " + scrollY + ", toY: " + toY
                    + ", maxY: " + maxY + ", minY: " + minY);
        }

        if (toY >= maxY) {
            toY = maxY;
        } else if (toY <= minY) {
            float[] realScrollSpeed = {1};
            if (canExceedMinY(toY, minY, y, realScrollSpeed)) {
                int dy = (int) (y / realScrollSpeed[0]);
                toY = scrollY + (dy == 0 ? (y > 0 ? 1 : (y < 0 ? -1 : 0)) : dy);
                if (KGLog.DEBUG) {
                    KGLog.d(logTag, "scrollBy() canExceedMinY -- toY: " + toY);
                }
            } else {
                toY = minY;
            }
        }

        super.scrollBy(x, toY - scrollY);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (KGLog.DEBUG) {
            KGLog.d(logTag, "scrollTo() x: " + x + ", y: " + y
                    + ", mCurY: " + curY + ", maxY: " + maxY + ", minY: " + minY);
        }

        if (y >= maxY) {
            y = maxY;
        } else if (y <= minY) {
            float[] realScrollSpeed = {1};
            if (canExceedMinY(y, minY, y, realScrollSpeed)) {
                KGLog.d(logTag, "scrollTo() canExceedMinY: true");
            } else {
                y = minY;
            }
        }
        curY = y;
        if (scrollListener != null) {
            scrollListener.onScrollChanged(curY, maxY, lastScrollDy);
        }
        super.scrollTo(x, curY);
    }

    /**
     *
     * @param toY 将要滚动到的位置
     * @param minY 限制的最小位置
     * @param deltaY 增量值
     * @param realScrollSpeed 实际滚动速度，仅在可越界时写入
     */
    protected boolean canExceedMinY(int toY, int minY, int deltaY, float[] realScrollSpeed) {
        boolean canExceedMinY = true;
        float[] listenerSpeed = {1f};
        if (customListener != null && customListener.canExceedMinY(toY, minY, deltaY, listenerSpeed)) {
            realScrollSpeed[0] = listenerSpeed[0];
        } else {
            canExceedMinY = false;
        }
        if (KGLog.DEBUG) {
            KGLog.d(logTag, "canExceedMinY() toY: " + toY + ", minY: " + minY
                            + ", deltaY: " + deltaY
                            + ", exceedMinY: " + canExceedMinY
                            + ", realScrollSpeed[0]: " + listenerSpeed[0]
            );
        }
        return canExceedMinY;
    }

    /**
     * Fires only once per gesture, only after the finger is up, and only with a listener;
     * realScrollStopped blocks repeats until the next ACTION_DOWN.
     */
    protected void notifyRealScrollStop() {
        if (!realScrollStopped && scrollActive && customListener != null) {
            if (KGLog.DEBUG) {
                KGLog.d(logTag, "sendRealScrollStop(): onRealStop: mCurY: "
                        + curY + ", minY: " + minY);
            }
            realScrollStopped = true;
            customListener.onRealScrollStop(curY, minY);
        }
    }

    /**
     * Reuses the tracker across gestures and empties it at each down, so velocity reflects only
     * the current gesture.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        // Covers a MOVE that arrives without a prior ACTION_DOWN having created the tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private int diff(int a, int b) {
        return a - b;
    }

    private void updateStickState(int headY, int headHeight, int scrollY) {
        // Example: headHeight 300 and scrollY 100. A touch at y 150 gives 250 ≤ 300, so it is in
        // the header; y 250 gives 350, so it is not.
        if (headY + scrollY <= headHeight) {
            headHidden = true;
        } else {
            headHidden = false;
        }
    }

    /**
     * 判断NewScrollableLayout是否已滑倒顶端
     * @return true：已滑到顶端，且粘连住.false:距离上次滑动还未到顶端
     */
    public boolean isSticked() {
        // Exact equality works because scrolling clamps to maxY. Before the first measure, curY
        // and maxY are both 0, so this is true.
        return curY == maxY;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getCurY() {
        return curY;
    }

    /**
     * The next onMeasure replaces this value with the header height unless maxYLocked is set.
     */
    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    /**
     * Takes effect on the next measure pass and changes only the layout height.
     */
    public void setMeasureY(int measureY) {
        this.measureY = measureY;
    }

    public void setScrollDeltaThreshold(int scrollDeltaThreshold) {
        this.scrollDeltaThreshold = scrollDeltaThreshold;
    }

    /**
     * dispatchTouchEvent sets this flag again on every event, so a value set here lasts only until
     * the next event.
     */
    public void setDisallowIntercept(boolean disallow) {
        this.disallowIntercept = disallow;
    }

    /**
     * 记录 最后的 action 是 pointer 的，mark0
     * @param b 是否是 pointer
     */
    private void setLastActionIsPointer(boolean b) {
        this.pointerAction = b;
    }

    /**
     * mark0:上次 pointer 事件 并且 允许 pointer动作
     */
    private boolean isDealingPointer() {
        return pointerAction && dealPointer;
    }

    /**
     * 下个动作是否处理 pointer 事件
     */
    public void setDealAcitonPointer(boolean b) {
        this.dealPointer = b;
    }
    private boolean noShiftXYLimit = false;
    /**
     * When true, every move passes the vertical-ratio test, so a move can scroll once it counts as
     * vertical.
     */
    public void setDealAcitonNoShiftXYLimit(boolean b) {
        this.noShiftXYLimit = b;

    }
    private boolean disallowScroll = false;

    /**
     * While true, moves are ignored entirely. Because lastY isn't updated, the first move after
     * clearing it mid-gesture scrolls by the full distance since the last handled event.
     */
    public void setDisAllowScroll(boolean b) {
        this.disallowScroll = b;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    private int drawTop;

    public void setDrawTop(int top) {
        drawTop = top;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saved = 0;
        if (drawTop > 0) {
            saved = canvas.save();
            canvas.clipRect(0, drawTop, getWidth(), getHeight());
        }
        super.dispatchDraw(canvas);
        if (drawTop > 0) {
            canvas.restoreToCount(saved);
        }
    }
    public void setHandleCancalCus(boolean is) {
        handleCancel = is;
    }
}
