/*
 * Lets a finger on this strip move a SlidingLayout header directly, without going through the
 * layout's ViewDragHelper. A down records the finger and the layout's current top, and each move
 * computes a new top from that start and pushes it into SlidingLayout.onViewPositionChanged. A
 * release animates the top to 0 or to the drag range, depending on which half it is in. The layout
 * is attached through setHeaderView; until then touches are consumed and ignored. A ScrollerCompat
 * path in computeScroll can also move this view and report its position to the layout.
 */
package com.dalvotix.client.drama.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * 拖动 SlidingLayout 头部位置的触摸View
 */
public class SlidingTouchView extends LinearLayout {
    private final String mTag = "SlidingTouchView";
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;
    private float mMaxFlingVelocity;
    private float mMinFlingVelocity;
    private ScrollerCompat mScroller;
    private SlidingLayout mSlidingLayout;
    private float mStartTop;
    private ValueAnimator mSettleAnimator;

    /**
     * Quintic ease-out, f(t) = (t-1)^5 + 1: f(0) is 0, f(1) is 1 and f(0.5) is 0.96875, so most of
     * the travel happens early.
     */
    private static final Interpolator QUINT_OUT_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            --input;
            return input * input * input * input * input + 1f;
        }
    };

    public SlidingTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public SlidingTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    private void initScroller() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        final float density = getResources().getDisplayMetrics().density;

        mTouchSlop = configuration.getScaledTouchSlop();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // The scroller uses the same ease-out curve as the settle animation.
        mScroller = ScrollerCompat.create(getContext(), QUINT_OUT_INTERPOLATOR);

    }

    public void setHeaderView(SlidingLayout headerView) {
        mSlidingLayout = headerView;
    }

    private VelocityTracker mVelocityTracker;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created lazily per gesture and released on up.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        // Without a layout, events are still consumed so the gesture does not reach views beneath.
        if (mSlidingLayout == null) return true;
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running settle so it cannot overwrite the top this drag
                // starts from.
                if (mSettleAnimator != null) mSettleAnimator.cancel();
                mDownX = x;
                mDownY = y;
                mStartTop = mSlidingLayout.getmTop();
                break;
            case MotionEvent.ACTION_MOVE:

                float dx = mDownX - x;
                float dy = mDownY - y;
                // The top follows the finger from the start top: start 800 with the finger 150 px
                // higher gives dy 150 and top 650.
                int top = (int) (mStartTop - dy);
                Log.d("onTouchEvent", "dx = " + dx + "  dy=" + dy + "  top=" + top + "   DragRange=" + mSlidingLayout.getViewVerticalDragRange());
                // Clamped to 0 through the drag range; positions at the limits are still
                // dispatched.
                if (top < 0) top = 0;
                if (top > mSlidingLayout.getViewVerticalDragRange())
                    top = mSlidingLayout.getViewVerticalDragRange();
                if (top < 0 || top > mSlidingLayout.getViewVerticalDragRange())
                    break;

                // Sent with fromUser true, so the status listener receives the new alpha on every
                // move.
                dispatchDragPosition(0, top, (int) (dx), (int) (dy));

                break;
            // Snaps to the nearer end: with range 1200, top 700 settles at 1200 and top 500 at 0.
            // This path does not call SlidingLayout.onViewReleased, so the layout's expanded flag
            // and maximize/minimize callbacks stay unchanged.
            case MotionEvent.ACTION_UP:
                //动画分去滑动
                if (mSlidingLayout.getmTop() >= (mSlidingLayout.getViewVerticalDragRange() / 2))
                    animateTo(mSlidingLayout.getViewVerticalDragRange());
                else animateTo(0);
                // Cleared for the next gesture, which reloads it on down.
                mStartTop = 0;
                recycleVelocityTracker();
                break;
        }
        // Always true, so this view receives every event of the gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(resolveSizeAndState(widthSize, widthMeasureSpec, 0),
                resolveSizeAndState(heightSize, heightMeasureSpec, 0));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs every frame; continueSettling returns at once when the scroller is idle.
        if (mScroller != null)
            continueSettling(true);
    }

    private void dispatchDragPosition(int x, int y, int dx, int dy) {

        mSlidingLayout.onViewPositionChanged(this, x, y, dx, dy, true);
    }

    private void animateTo(int top) {
        // Starts from the layout's current top, so it settles correctly from a partly dragged
        // position.
        final ValueAnimator animator = ValueAnimator.ofInt(mSlidingLayout.getmTop(), top);
        animator.setInterpolator(QUINT_OUT_INTERPOLATOR);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                       @Override
                                       public void onAnimationUpdate(ValueAnimator animation) {
                                           int top = (Integer) animation.getAnimatedValue();
                                           // Each frame goes through the same method as a drag
                                           // with fromUser true, so alphas and the listener follow
                                           // the animation.
                                           mSlidingLayout.onViewPositionChanged(SlidingTouchView.this, 0, top, 0, 0, true);
                                       }
                                   }

        );
        animator.setDuration(309);
        animator.start();
        // Kept so the next down can cancel it.
        mSettleAnimator = animator;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Moves this view to the scroller's current position and reports that position to the layout.
     */
    public void continueSettling(boolean deferCallbacks) {
        boolean keepGoing = mScroller.computeScrollOffset();
        if (!keepGoing) return;
        int cx = mScroller.getCurrX();
        int cy = mScroller.getCurrY();
        // Offsets are taken relative to the current left and top, so each frame applies only the
        // remaining difference.
        int dx = cx - this.getLeft();
        int dy = cy - this.getTop();

        if (dx != 0) {
            ViewCompat.offsetLeftAndRight(this, dx);
        }
        if (dy != 0) {
            ViewCompat.offsetTopAndBottom(this, dy);
        }

        if (dx != 0 || dy != 0) {
            mSlidingLayout.onViewPositionChanged(this, cx, cy, dx, dy, true);
        }

        if (cx == mScroller.getFinalX() && cy == mScroller.getFinalY()) {
            // Close enough. The interpolator/scroller might think we're
            // still moving
            // but the user sure doesn't.
            mScroller.abortAnimation();
        }
    }
}
