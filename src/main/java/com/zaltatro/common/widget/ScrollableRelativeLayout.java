/*
 * Vertically scrolls a relative layout whose first child acts as a header, so the header collapses
 * before an inner scrollable area, tracked through ScrollableViewHelper, takes over.
 * dispatchTouchEvent follows the whole gesture: the first move past the slop locks a direction,
 * and vertical moves call scrollBy while the header is not fully collapsed or the inner content is
 * at its top. On release, a Scroller fling is started and stepped in computeScroll. scrollBy and
 * scrollTo clamp the offset to [minY, maxY] unless OnCustomListener allows going below minY. An
 * upward fling reaching maxY, or a downward one at offset 0 while the inner content is not at its
 * top, hands its remaining distance and speed to helper.fling2.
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
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.zaltatro.framework.component.debug.KGLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ScrollableRelativeLayout extends RelativeLayout {

    /**
     * Log tag for the debug messages, replaceable through setTAG.
     */
    private String tag = "KtvScrollableLayout";

    private static final int DIRECTION_UP = 0;

    private static final int DIRECTION_DOWN = 1;


    private float downX;
    private float downY;

    private float lastX;
    private float lastY;
    /**
     * Minimum raw vertical travel in pixels before a move counts as clearly vertical for
     * isSmallHorizontalMove; it is set by setScrollMinY.
     */
    private int scrollMinY = 10;


    private float rawX;

    private float rawY;


    /**
     * 在手势按下时的rawX
     */

    private float downRawX;

    /**
     * 在手势按下时的rawY
     */

    private float downRawY;

    /**
     * DeltaRawX
     */
    private float deltaRawX;

    /**
     * DeltaRawY
     */

    private float deltaRawY;

    private boolean isSmallHorizontalMove;

    /**
     * When true, move events do not scroll this layout. It is recomputed at the start of each
     * event while dispatch is enabled, and cleared on ACTION_DOWN.
     */
    private boolean disallowIntercept;
    /**
     * isFirstMove stays true until the first move past the touch slop fixes isVerticalScroll for
     * the rest of the gesture. ACTION_DOWN sets vertical as the default.
     */
    private boolean isFirstMove;
    private boolean isVerticalScroll;



    private android.support.v4.view.ViewPager viewPager;

    private boolean scrollConsumed = false;

    /**
     * Offsets are clamped to [minY, maxY], and maxY follows the header height.
     */
    private int minY = 0;

    private int maxY = 0;

    /**
     * When positive, this replaces maxY as the extra height added in onMeasure.
     */
    private int measureY = 0;

    private boolean handleCancel = false;

    /**
     * Last offset applied by scrollTo after clamping; isAtMaxY compares it with maxY.
     */
    public int curY;

    /**
     * Header的高度
     */

    private int headHeight;

    /**
     * 类似于{@link AbsListView#mTouchSlop}
     */

    private int touchSlop;

    private int minFlingVelocity;

    private int maxFlingVelocity;

    /**
     * Used only when interceptWhenScrolling is set.
     */
    private int interceptTouchSlop = 10; // 拦截事件的 y 的最小移动距离


    private VelocityTracker velocityTracker;

    private Scroller scroller;

    /**
     * DIRECTION_UP means the offset grows; this value chooses the branch taken in computeScroll.
     */
    private int flingDirection;

    private boolean disableScroll = false;

    /**
     * 按下位置是否在头部区域内
     */

    private boolean reachedMinY;

    /**
     * Scroller position seen on the previous frame; computeScroll subtracts it to get each frame's
     * delta.
     */
    private int lastScrollY;

    private boolean dispatchEventEnable = true;

    /**
     * Together with scrollNeedsStop, this gates onRealStop so it fires once per gesture and only
     * after the finger has lifted.
     */
    private boolean realStopSent = true;

    private boolean scrollNeedsStop = true;

    private int scrollYAtDown;

    /**
     * 上一个动作是否为多指按下或抬起
     */
    private boolean lastActionIsPointer = false;

    /**
     * 是否在多指移动的时候处理 默认不处理
     */
    private boolean dealActionPointer = false;

    /**
     * 是否不对x和y的持续位移进行限制
     */
    private boolean noShiftXYLimit = false;

    /**
     * 是否设置不滑动
     */
    private boolean disAllowScroll = false;

    /**
     * Last delta passed to scrollBy, reported to scroll listeners as lastScrollY.
     */
    private int lastScrollDelta;

    /**
     * When positive, children are drawn only below this y coordinate.
     */
    private int drawTop;

    private OnMotionEventListener motionListener;

    private OnScrollChangeListener scrollListener;

    private OnCustomListener customListener;

    private OnInterceptCallback interceptCallback;

    private ScrollableViewHelper helper;

    private View firstChild;

    private int sdkVersion;

    private Context context;

    /**
     * 滚动方向
     */

    @Retention(RetentionPolicy.SOURCE)
    public @interface DIRECTION {

    }

    /**
     * Touch slop and fling limits come from ViewConfiguration, so the thresholds scale with screen
     * density.
     */
    public ScrollableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        helper = new ScrollableViewHelper();
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        sdkVersion = Build.VERSION.SDK_INT;

    }

    public void setDispatchEventEnable(boolean enable) {
        dispatchEventEnable = enable;
        if (isDebugEnabled()) {
            Log.e("dbg_DispatchEvent", "dispatchEventEnable : " + enable);
        }
    }

    /**
     * 禁止本ViewGroup的滚动
     */

    public void setDisableScroll(boolean value) {

        disableScroll = value;
        if (isDebugEnabled()) {

            Log.e("dbg_DisableScroll", "disableScroll : " + disableScroll);

        }
    }

    public void setTouchSlop(int touchSlop) {
        this.touchSlop = touchSlop;

    }

    /**
     * 事件分发前回调
     */

    public interface OnMotionEventListener {

        void onMotionEvent(MotionEvent ev);
    }

    public void setOnMotionEventListener(OnMotionEventListener listener) {

        this.motionListener = listener;
    }

    public interface OnScrollChangeListener {

        void onScrollChanged(int currentY, int maxY, int lastScrollY);

        void onFlingPrepare(MotionEvent e, int currentY, int maxY, int lastScrollY);
    }

    public void setOnScrollListener(OnScrollChangeListener listener) {

        this.scrollListener = listener;
    }

    public interface OnCustomListener {

        boolean onExceedMinY(int scrollY, int minScroll, int deltaY, float[] speed);

        void onRealStop(int curY, int minY);
    }

    public void setOnCustomListener(OnCustomListener listener) {
        this.customListener = listener;
    }

    public interface OnInterceptCallback {

        boolean shouldIntercept();
    }

    public void setOnInterceptCallback(OnInterceptCallback callback) {
        this.interceptCallback = callback;
    }


    public void setTAG(String tag) {
        this.tag = tag;
    }
    /**
     * True only when a callback is set and currently asks to intercept; dispatchTouchEvent then
     * keeps this layout from scrolling.
     */
    private boolean canIntercept4() {
        return interceptCallback != null && interceptCallback.shouldIntercept();

    }

    public ScrollableViewHelper getHelper() {
        return helper;
    }


    public ScrollableRelativeLayout(Context context) {

        this(context, null);
    }

    public ScrollableRelativeLayout(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The header is measured with the parent's width spec and a height spec of 0, which is
        // UNSPECIFIED, so it takes its full wanted height.
        firstChild = getChildAt(0);

        if (firstChild != null) {

            measureChildWithMargins(firstChild, widthMeasureSpec, 0, 0, 0);

            // While maxYFixed is false, each measure pass resets maxY to the header height,
            // replacing any value given to setMaxY.
            if (!maxYFixed) {

                setMaxY(firstChild.getMeasuredHeight());

            }

            headHeight = firstChild.getMeasuredHeight();

        }

        // The measured height is the available height plus the scroll range, so the rest still
        // fills the space once the header has scrolled away. For example, 1000 available and a 300
        // header give exactly 1300.
        if (measureY > 0) {

            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) +

                        measureY, MeasureSpec.EXACTLY));

        } else {

            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) +

                        maxY, MeasureSpec.EXACTLY));

        }

    }

    @Override

    protected void onFinishInflate() {

        getChildViewPage();

        super.onFinishInflate();

    }

    /**
     * Returns the cached ViewPager, or searches the direct children for one. With several, the
     * last one found is kept; with none, it stays null and the search is retried on a later call.
     */
    public android.support.v4.view.ViewPager getChildViewPage() {
        if (viewPager != null) {
            return viewPager;

        }

        // A clickable header consumes the touches that land on it. firstChild is only set in
        // onMeasure, so this step takes effect on the call from onLayout, not on the one from
        // onFinishInflate.
        if (firstChild != null && !firstChild.isClickable()) {

            firstChild.setClickable(true);

        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            if (view != null && view instanceof android.support.v4.view.ViewPager) {

                viewPager = (android.support.v4.view.ViewPager) view;

            }
        }

        return viewPager;

    }

    @Override

    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        getChildViewPage();

    }


    private boolean interceptWhenScrolling = false;


    public void setInterceptWhenScrolling(boolean block) {

        this.interceptWhenScrolling = block;

    }

    public void setInterceptTouchSlop(int slop) {

        this.interceptTouchSlop = slop;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent saves downX and downY on ACTION_DOWN before children see the event,
        // so the shift is measured from the press. With slop 10, a move 15 down and 5 across is
        // taken from the children.
        if (interceptWhenScrolling && ev.getAction() == MotionEvent.ACTION_MOVE) {
            float shiftY = Math.abs(downY - ev.getY());
            float shiftX = Math.abs(downX - ev.getX());
            if (shiftY > interceptTouchSlop && shiftX < interceptTouchSlop) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isDebugEnabled() {

        // Extra dispatch logging runs only in debug builds, and only for a view whose tag is
        // exactly this string.
        return KGLog.DEBUG && getTag() != null && getTag() instanceof String && "TingMainFragment".equals(getTag());

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With dispatch disabled, the layout behaves as a plain RelativeLayout and skips all
        // scroll bookkeeping.
        if (!dispatchEventEnable) {
            if (isDebugEnabled()) {
                Log.e("dbg_dispatch", "dispatchEventEnable: " + dispatchEventEnable);
            }

            return super.dispatchTouchEvent(ev);
        } else if (disableScroll || canIntercept4()) {
            if (isDebugEnabled()) {
                Log.e("dbg_dispatch", " ; disableScroll: " + disableScroll + " ; canIntercept(): " + canIntercept4());
            }
            disallowIntercept = true;
            super.dispatchTouchEvent(ev);
        } else {
            disallowIntercept = false;
        }

        if (isDebugEnabled()) {
            Log.e("dbg_dispatch", "false");

        }
        float currentX = ev.getX();
        float currentY = ev.getY();

        // Both shifts are absolute distances from the press point, truncated to whole pixels.
        int shiftX = (int) Math.abs(currentX - downX);
        int shiftY = (int) Math.abs(currentY - downY);

        if (motionListener != null) {
            motionListener.onMotionEvent(ev);
        }

        switch (ev.getActionMasked()) {
            // A new press resets the per-gesture state, records the header hit, and stops any
            // running fling so the finger takes over at once.
            case MotionEvent.ACTION_DOWN:
                realStopSent = false;
                scrollNeedsStop = false;
                setLastActionIsPointer(false);
                disallowIntercept = false;
                isSmallHorizontalMove = false;
                downRawX = ev.getRawX();
                downRawY  = ev.getRawY();
                isFirstMove = true;
                isVerticalScroll = true;
                downX = currentX;
                downY = currentY;
                lastX = downX;
                lastY = downY;

                scrollConsumed = false;
                scrollYAtDown = getScrollY();
                updateReachedMinY((int) currentY, headHeight, getScrollY());
                resetVelocityTracker();
                velocityTracker.addMovement(ev);
                scroller.forceFinished(true);

                break;

            // Marks a change in finger count. With setDealAcitonPointer(true), the next move that
            // would scroll is skipped instead, and the flag is cleared.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                setLastActionIsPointer(true);
            }
            break;
            case MotionEvent.ACTION_MOVE:
                if (disallowIntercept || disAllowScroll) {
                    break;
                }
                ensureVelocityTracker();
                velocityTracker.addMovement(ev);

                // Positive when the finger has moved up since the last event, which raises the
                // scroll offset and collapses the header.
                float dy = lastY - currentY;
                //水平
                if (isFirstMove) {
                    // Direction is fixed once the shift passes the slop: a ratio under 0.1 is
                    // horizontal and anything steeper is vertical. For example, shiftX 40 and
                    // shiftY 3 give 0.075, which is horizontal. With shiftX 0, the double division
                    // gives infinity, which counts as vertical, with no exception.
                    if (shiftX > touchSlop && shiftY*1.0/shiftX < 0.1) {
                        isFirstMove = false;
                        isVerticalScroll = false;
                    } else if (shiftY > touchSlop && shiftY*1.0/shiftX > 0.1) {
                        isFirstMove = false;
                        isVerticalScroll = true;
                    }
                }

                // Unless the limit is turned off, each move must itself be past the slop and steep
                // enough before the layout scrolls.
                boolean limitShiftXY = noShiftXYLimit;
                if (!noShiftXYLimit) {
                    if (shiftY > touchSlop && shiftY*1.0/shiftX > 0.1) {
                        limitShiftXY = true;
                    }
                }
                if (!limitShiftXY) {
                    Log.e("dbg1", "shiftY: " + shiftY);
                    Log.e("dbg1", "shiftX: " + shiftX);
                    Log.e("dbg1", "mTouchSlop: " + touchSlop);
                }

                Log.e("dbg2", "flag2: " + isVerticalScroll);
                Log.e("dbg2", "limitShiftXY: " + limitShiftXY);
                Log.e("dbg2", "!isSticked(): " + !isAtMaxY() + " mCurY: " + curY + " mMaxY: " + maxY);
                Log.e("dbg2", "mHelper.isTop(): " + helper.isAtTop());
                this.scrollConsumed = isVerticalScroll && (!isAtMaxY() || helper.isAtTop());

                // The layout scrolls while the header is not fully collapsed, or when the inner
                // content is at its top so a downward drag re-expands the header. The ViewPager is
                // told not to intercept, so it cannot start paging mid-drag.
                if (isVerticalScroll && limitShiftXY && (!isAtMaxY() || helper.isAtTop())) {
                    if (viewPager != null) {
                        viewPager.requestDisallowInterceptTouchEvent(true);
                    }
                    if (isPointerDealing()) {
                        setLastActionIsPointer(false);
                    } else {
                        // Adding 0.5 before the int cast rounds positive deltas, so 2.6 becomes 3,
                        // while negative ones move toward zero, so -2.3 becomes -1.
                        scrollBy(0, (int) (dy + 0.5));
                        // Once the layout has scrolled, pressed states and pending long presses in
                        // the children are cleared.
                        cancelPendingInputs();
                    }
                }

                lastX = currentX;
                lastY = currentY;
                rawX = ev.getRawX();
                rawY = ev.getRawY();

                deltaRawX = (int) (rawX - downRawX);
                deltaRawY = (int) (rawY - downRawY);
                // The flag is false only when raw vertical travel since the press exceeds
                // scrollMinY and horizontal travel is under a tenth of it.
                if (Math.abs(deltaRawY) > scrollMinY && Math.abs(deltaRawY) * 0.1 > Math.abs(deltaRawX)) {
                    isSmallHorizontalMove = false;
                } else {
                    isSmallHorizontalMove = true;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                scrollConsumed = false;
                // A vertical drag that began over the header and moved past the slop is forwarded
                // as a cancel and returns at once, skipping the final dispatch.
                if (isVerticalScroll) {
                    if (reachedMinY) {
                        if (shiftX > touchSlop || shiftY > touchSlop) {
                            int action = ev.getAction();
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            boolean result = super.dispatchTouchEvent(ev);
                            ev.setAction(action);
                            return result;
                        }
                    }

                }
                break;

            case MotionEvent.ACTION_UP:
                scrollNeedsStop = true;
                scrollConsumed = false;
                boolean flingStarted = false;

                // No fling happens for taps, for sideways drags, or while the offset is still
                // within the slop of zero.
                if (isVerticalScroll && shiftY > shiftX && shiftY > touchSlop && getScrollY() > touchSlop) {

                    if (scrollListener != null) {
                        scrollListener.onFlingPrepare(ev, getScrollY(), maxY, lastScrollDelta);
                    }

                    // Velocity is in pixels per second, capped at the system maximum. It is
                    // negated so a fast upward swipe is positive, matching the offset change it
                    // causes.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    float scrollVelocity = -velocityTracker.getYVelocity();

                    if (Math.abs(scrollVelocity) > minFlingVelocity) {
                        this.flingDirection = scrollVelocity > 0 ? DIRECTION_UP : DIRECTION_DOWN;

                        // No fling is started when flinging up with the header already collapsed,
                        // or when below minY while overscroll is allowed.
                        boolean shouldDetach = (this.flingDirection == DIRECTION_UP && isAtMaxY()) ||
                                    (canExceedMinY4(0, minY, 0, new float[1]) && this.curY < minY);

                        if (!shouldDetach) {

                            // The scroller runs unbounded, and the limits are applied in scrollTo
                            // and computeScroll on each frame.
                            scroller.fling(0, getScrollY(), 0, (int) scrollVelocity, 0, 0, -Integer.MAX_VALUE,

                                        Integer.MAX_VALUE);

                            scroller.computeScrollOffset();

                            // Baseline for the first frame's delta in computeScroll.
                            lastScrollY = getScrollY();

                            invalidate();

                            flingStarted = true;

                        }
                    }

                    // Without a fling the gesture has ended, so onRealStop may fire now.
                    if (!flingStarted) {
                        notifyScrollStop();
                    }

                    // If the press started over the header or the header is still partly shown,
                    // children get a cancel instead of the up, so a drag does not end in a click.
                    // The original action is restored afterwards.
                    if (reachedMinY || !isAtMaxY()) {

                        int action = ev.getAction();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        boolean result = super.dispatchTouchEvent(ev);
                        ev.setAction(action);
                        return result;
                    }

                } else {
                    notifyScrollStop();
                }
                break;

        }
        // Exceptions from children are swallowed, and returning true keeps the rest of the gesture
        // coming to this layout.
        try {
            super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            if (KGLog.DEBUG) {
                KGLog.d(tag, "dispatchTouchEvent exception");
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
     * On API 14 and above, this returns the scroller's current speed; below that, it returns the
     * average over the remaining distance and time.
     */
    private int getScrollVelocity(int shiftY, int duration) {
        if (scroller == null) {
            return 0;
        }
        int velocity;
        if (sdkVersion >= 14) {
            velocity = (int) scroller.getCurrVelocity();
        } else {
            velocity = shiftY / duration;
        }
        return velocity;
    }

    @Override
    public void computeScroll() {
        // Runs on each frame while invalidated. Once the scroller is done, onRealStop may fire and
        // stepping stops.
        boolean result = scroller.computeScrollOffset();
        if (KGLog.DEBUG) {
            KGLog.d(tag, "computeScroll() 001" + " result: " + result);

        }
        if (!result) {
            notifyScrollStop();
            return;
        }
        int currentY = scroller.getCurrY();
        if (KGLog.DEBUG) {
            KGLog.d(tag, "computeScroll() 002" + " currY: " + currentY + ", mCurY: " + curY);
        }
        // On a downward fling, the layout moves only while the inner content is at its top;
        // otherwise the fling is passed to the inner content.
        if (flingDirection != DIRECTION_UP) {
            if (helper.isAtTop()) {
                // The frame delta is added to the real offset instead of jumping to the scroller's
                // value, since scrollTo may have clamped earlier frames.
                int delta = currentY - lastScrollY;

                int toY = getScrollY() + delta;
                float[] realScrollSpeed = {1};

                boolean exceedMinY = canExceedMinY4(toY, minY, delta, realScrollSpeed);

                // When overscroll is allowed but the layout is still above zero, the fling stops
                // exactly at minY instead of running past it.
                if (exceedMinY && toY < minY && curY > 0) {
                    scroller.forceFinished(true);
                    toY = minY;
                    if (KGLog.DEBUG) {
                        KGLog.d(tag, "computeScroll() canExceedMinY --" + " toY: " + toY);
                    }
                }
                scrollTo(0, toY);
                // Stepping continues while above minY or while overscroll is allowed; otherwise
                // the fling ends here.
                if (curY > minY || exceedMinY) {
                } else {
                    scroller.forceFinished(true);
                    return;
                }
            } else {
                // With the header fully expanded at offset 0 and the inner content not at its top,
                // the rest of the fling goes to the inner content with the velocity negated.
                if (curY == 0) {
                    int distance = scroller.getFinalY() - currentY;
                    int duration = remainingTime(scroller.getDuration(), scroller.timePassed());
                    int velocity = getScrollVelocity(distance, duration);
                    helper.fling2(-velocity, distance, duration);
                    scroller.forceFinished(true);
                    return;
                }
            }
            invalidate();

        } else {

            // On an upward fling, once the header is collapsed, the inner content continues with
            // the remaining distance, time and speed.
            if (isAtMaxY()) {

                int distance = scroller.getFinalY() - currentY;

                int duration = remainingTime(scroller.getDuration(), scroller.timePassed());
                int velocity = getScrollVelocity(distance, duration);
                helper.fling2(velocity, distance, duration);

                scroller.forceFinished(true);

                return;

            } else {

                // If the scroller's position equals the current offset, the layout is moved one
                // pixel further up instead.
                if (currentY == curY) {
                    scrollTo(0, currentY + 1);
                } else {
                    scrollTo(0, currentY);
                }
            }
        }



        // This line is not reached on the early returns above, all of which end the fling.
        lastScrollY = currentY;
    }

    @Override
    public void scrollBy(int x, int y) {
        // Recorded before clamping, so listeners see the finger's own delta.
        lastScrollDelta = y;
        int scrollY = getScrollY();
        int toY = scrollY + y;

        if (KGLog.DEBUG) {
            KGLog.d(tag, "scrollBy() x: " + x + ", y: " + y + ", scrollY: " + scrollY + ", toY: " + toY + ", maxY: " + maxY + ", minY: " + minY);
        }
        // The offset is clamped to maxY. Below minY, the custom listener may allow overscroll,
        // with the delta divided by its speed factor. For example, y -10 with factor 2 gives -5; y
        // -1 with factor 3 gives 0, which is raised to -1 so the drag never stalls.
        if (toY >= maxY) {
            toY = maxY;
        } else if (toY <= minY) {
            float[] realScrollSpeed = {1};
            if (canExceedMinY4(toY, minY, y, realScrollSpeed)) {
                int realY = (int) (y / realScrollSpeed[0]);
                if (realY == 0) {
                    if (y > 0) {
                        realY = 1;
                    } else if (y < 0) {
                        realY = -1;
                    }
                }
                toY = scrollY + realY;
                if (KGLog.DEBUG) {
                    KGLog.d(tag, "scrollBy() canExceedMinY --" + " toY: " + toY);
                }
            } else {
                toY = minY;
            }
        }
        // View.scrollBy calls scrollTo, so the target also passes through the clamping there.
        super.scrollBy(x, (toY - scrollY));
    }

    @Override
    public void scrollTo(int x, int y) {
        if (KGLog.DEBUG) {
            KGLog.d(tag, "scrollTo() x: " + x + ", y: " + y + ", mCurY: " + curY + ", maxY: " + maxY + ", minY: " + minY);
        }
        if (y >= maxY) {
            y = maxY;
        } else if (y <= minY) {
            // Here y is passed to the listener as both the target and the delta.
            if (!canExceedMinY4(y, minY, y, new float[]{1})) {
                y = minY;
            } else {

                KGLog.d(tag, "scrollTo() canExceedMinY:" + " true");
            }
        }
        // curY is updated before listeners run, so they can read getCurY and isAtMaxY.
        curY = y;

        if (scrollListener != null) {
            scrollListener.onScrollChanged(y, maxY, lastScrollDelta);
        }

        super.scrollTo(x, curY);

    }

    /**
     * Asks the custom listener whether the offset may go below minScrollY, and returns false when
     * no listener is set. scrollSpeed is written only when this is allowed, so otherwise callers
     * keep their default of 1.
     */
    protected boolean canExceedMinY4(int toY, int minScrollY, int y, float[] scrollSpeed) {
        boolean result = false;
        float[] realScrollSpeed = {1};
        if (customListener != null) {
            result = customListener.onExceedMinY(toY, minScrollY, y, realScrollSpeed);
            if (result) {
                scrollSpeed[0] = realScrollSpeed[0];
            }
        }
        if (KGLog.DEBUG) {
            KGLog.d(tag, "canExceedMinY() toY: " + toY + ", minY: " + minScrollY + ", deltaY: " + y + ", exceedMinY: " + result + ", realScrollSpeed[0]: " + realScrollSpeed[0]);
        }
        return result;
    }

    protected void notifyScrollStop() {
        // Fires at most once between one press and the next, only after the up event has set
        // scrollNeedsStop, and only when a listener is set.
        if (!realStopSent && scrollNeedsStop) {
            if (customListener != null) {
                if (KGLog.DEBUG) {
                    KGLog.d(tag, "sendRealScrollStop(): onRealStop:" + " mCurY: " + curY + ", minY: " + minY);

                }
                realStopSent = true;
                customListener.onRealStop(curY, minY);
            }
        }
    }

    private int remainingTime(int duration, int passed) {
        return duration - passed;
    }

    /**
     * Obtains a tracker on first use and clears it on later presses, so each press starts with
     * fresh velocity data.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
            return;
        }
        velocityTracker.clear();
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void updateReachedMinY(int currentRawTop, int headHeight, int scrollY) {
        // For example, a press at y 100 with offset 50 and header 200 gives 150, which is inside
        // the header.
        reachedMinY = currentRawTop + scrollY <= headHeight;
    }

    public boolean isAtMaxY() {
        // Exact equality is enough because scrollTo clamps every offset at maxY.
        return curY == maxY;
    }

    private boolean maxYFixed = false;

    public int getMaxY() {
        return maxY;
    }

    public int getCurY() {
        return curY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void setMeasureY(int measureY) {
        // Read in onMeasure, so it applies from the next measure pass.
        this.measureY = measureY;
    }

    public void setScrollMinY(int minY) {
        this.scrollMinY = minY;
    }


    public void setDisallowIntercept(boolean disallowIntercept) {
        // While dispatch is enabled, the next event recomputes this flag.
        this.disallowIntercept = disallowIntercept;
    }

    private void setLastActionIsPointer(boolean lastActionIsPointer) {
        this.lastActionIsPointer = lastActionIsPointer;
    }

    private boolean isPointerDealing() {
        // Moves are skipped after a pointer change only when setDealAcitonPointer has enabled it.
        return lastActionIsPointer && dealActionPointer;
    }

    public void setDealAcitonPointer(boolean isTouchPtrImg) {
        this.dealActionPointer = isTouchPtrImg;
    }

    public void setDealAcitonNoShiftXYLimit(boolean noShiftXYLimit) {
        this.noShiftXYLimit = noShiftXYLimit;
    }

    public void setDisAllowScroll(boolean disAllowScroll) {
        this.disAllowScroll = disAllowScroll;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public void setDrawTop(int drawTop) {
        this.drawTop = drawTop;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int restoreTo = 0;
        // Children are clipped to the area below drawTop, and save with restoreToCount keeps the
        // clip from affecting later drawing.
        if (this.drawTop > 0) {
            restoreTo = canvas.save();
            canvas.clipRect(0, this.drawTop, getWidth(), getHeight());
        }
        super.dispatchDraw(canvas);
        if (this.drawTop > 0) {
            canvas.restoreToCount(restoreTo);
        }
    }


    public void setHandleCancalCus(boolean handleCancalCus) {
        this.handleCancel = handleCancalCus;
    }


}
