/*
 * Lets the user drag this layout's second child down to close it and back up to open it, using a
 * ViewDragHelper. Touches first pass through onInterceptTouchEvent, which leaves them to the
 * default RelativeLayout handling when they land on a shown lyric panel whose state view is
 * hidden; otherwise the drag helper decides. The helper's callback keeps the child between the top
 * padding and the layout's height and forwards every move and release to onViewPositionChanged and
 * onViewReleased. The dragged top is stored in topOffset and reapplied in onLayout. A release
 * settles the child fully open or fully closed and reports the change through ViewStatusListener.
 */
package com.dalvotix.client.drama.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.newplay.widget.LyricRootLayout;

public class CloseLayout extends RelativeLayout {

    private final String TAG = "CloseLayout";
    private int touchSlop;
    /**
     * Drives capture, dragging and settling of contentView; its settle animation is advanced frame
     * by frame from computeScroll.
     */
    private ViewDragHelper dragHelper;
    private DragHelpCallBack dragCallback;
    private LyricRootLayout lyricLayout;
    private LyricRootLayout lyricInspiration;
    private View lyricStateView;
    private View inspirationStateView;
    private float touchDownX;
    private float touchDownY;


    /**
     * onSlide gets 1 when fully open down to 0 when fully closed; onOpened and onClosed fire on
     * release, and only when the open state actually flips.
     */
    public interface ViewStatusListener {

        void onOpened();

        void onSlide(float slideOffset);

        void onClosed();
    }


    public CloseLayout(Context context) {
        this(context, null);
        init(context);
    }

    public CloseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context ct) {
        dragCallback = new DragHelpCallBack();
        // A sensitivity of 0.05 multiplies the helper's touch slop by 1 / 0.05 = 20, so a drag
        // only starts after a long finger movement.
        dragHelper = ViewDragHelper.create(this, 0.05f, dragCallback);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(ct);
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }


    private ViewStatusListener listener;

    /**
     * Starts open; changed only in onViewReleased, which keeps the listener from getting repeated
     * open or close calls.
     */
    private boolean expanded = true;

    public void setOnViewStatusChangedListener(ViewStatusListener listener) {
        this.listener = listener;
    }

    public ViewStatusListener getOnViewStatusChangedListener() {
        return listener;
    }


    /**
     * The second child (index 1) from onFinishInflate; the only view the drag helper may capture,
     * so it must exist before measure and layout run.
     */
    private View contentView;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);

        // Passing the spec's own size resolves to that size in every spec mode, so the layout
        // takes all the space its parent offers.
        int measuredWidth = resolveSizeAndState(widthSize, widthMeasureSpec, 0);
        int measuredHeight = resolveSizeAndState(heightSize, heightMeasureSpec, 0);

        setMeasuredDimension(measuredWidth, measuredHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child always gets the full layout size, shifted down by the last dragged top, so the
        // drag position survives each layout pass.
        int topAndBottomOffset = topOffset;

        // Cached here because the drag ranges, the slide fraction and the closed position all read
        // these values.
        viewHeight = getHeight();
        viewWidth = getWidth();
        contentView.layout(0, topAndBottomOffset, r - l, b - t + topAndBottomOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch on an active lyric list is left to the lyrics, so scrolling them does not start
        // a close drag.
        if (shouldInterceptTouch(ev)) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            // Any exception from the helper is printed and treated as "do not intercept".
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning whether the event lies over contentView means a down outside it returns false,
        // and this layout then gets no more events of that gesture.
        boolean isContentViewTouched = dragHelper.isViewUnder(contentView, (int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isContentViewTouched;
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing while the settle animation started in onViewReleased still has frames to
        // run.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(1);
        // Both lyric layouts must be present in the inflated hierarchy, since their state views
        // are looked up on them directly.
        lyricLayout = (LyricRootLayout) findViewById(R.id.lyricLayout);
        lyricInspiration = (LyricRootLayout) findViewById(R.id.lyricInspiration);
        lyricStateView = lyricLayout.findViewById(R.id.stateTv);
        inspirationStateView = lyricInspiration.findViewById(R.id.stateTv);
    }

    private class DragHelpCallBack extends ViewDragHelper.Callback {

        private final String logTag = "DragHelpCallBack";

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content child can be dragged; touches on other children never start a drag.
            return child == contentView;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            Log.d(logTag, "clampViewPositionVertical:   top=" + top + "  dy=" + dy);
            // Keeps the top between the top padding (open) and the layout height (closed); with
            // padding 0 and height 1200, a top of -30 becomes 0 and 1500 becomes 1200.
            int topBound = getPaddingTop();
            int bottomBound = getHeight();
            int finalTop = Math.min(Math.max(top, topBound), bottomBound);
            Log.d(logTag, "clampViewPositionVertical:   top=" + top + "  dy=" + dy + "  return=" + finalTop);
            return finalTop;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            CloseLayout.this.onViewPositionChanged(changedView, left, top, dx, dy, true);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            CloseLayout.this.onViewReleased(releasedChild, xvel, yvel);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets the helper capture a drag from its slop check even when the
            // touch begins over clickable children.
            Log.d(logTag, "getViewVerticalDragRange:   child" + child);
            return viewHeight;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            Log.d(logTag, "getViewHorizontalDragRange:   child" + child);
            return viewWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Pins the child's left edge at 0, so only vertical drags move it.
            return 0;
        }
    }

    /**
     * Turns the child's new top into a slide fraction and offset: with viewHeight 1200 and top
     * 300, the fraction is 0.25 and listeners get an offset of 0.75.
     */
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy, boolean fromUser) {
        Log.d("CloseLayout", "onViewPositionChanged:   left=" + left + "  top=" + top + "  dx=" + dx + "  dy=" + dy);

        topOffset = top;

        slideFraction = (float) top / viewHeight;

        float slideOffset = 1f - slideFraction;
        if (slideOffset > 1 || slideOffset < 0) {
            // topOffset and slideFraction are already stored when this early return skips the
            // listener and relayout.
            return;
        }
        if (fromUser && listener != null) {
            listener.onSlide(slideOffset);
        }
        // The relayout repositions contentView from topOffset, keeping the layout pass in step
        // with where the helper dragged it.
        requestLayout();
    }

    /**
     * 0 when the child is at the top, 1 when it has been dragged a full view height down;
     * onViewReleased reads it.
     */
    private float slideFraction;

    private int viewHeight;

    private int viewWidth;

    private int topOffset;

    /**
     * Picks the settle target: a downward fling faster than 2000 px/s closes, a non-upward release
     * past 40% of the height closes, and anything else opens. With yvel 500 and fraction 0.5 it
     * closes; with yvel -100 and fraction 0.9 it reopens.
     */
    public void onViewReleased(View releasedChild, float xvel, float yvel) {

        int settleDestY = getPaddingTop();
        if (yvel > 2000) {
            // speed has priority over position
            settleDestY += viewHeight;
        } else if (yvel >= 0 && slideFraction > 0.4f) {
            settleDestY += viewHeight;
        }

        final int topBound = getPaddingTop();
        // Reaching the closed target only counts as closing if the layout was open, and the
        // reverse check counts a reopen, so unchanged states stay silent.
        if (expanded && settleDestY == topBound + viewHeight) {
            if (listener != null) {
                listener.onClosed();
            }
            expanded = false;
        } else if (!expanded && settleDestY == getPaddingTop()) {
            if (listener != null) {
                listener.onOpened();
            }
            expanded = true;
        }
        // Keeps the current left edge; the invalidate starts the computeScroll loop that animates
        // the child to its target.
        dragHelper.settleCapturedViewAt(releasedChild.getLeft(), settleDestY);
        invalidate();
    }

    // true when the touch lies on a shown lyric view whose state view is hidden, so the lyrics keep the gesture
    private boolean shouldInterceptTouch(MotionEvent ev) {
        if (lyricLayout != null && lyricLayout.getVisibility() == View.VISIBLE) {
            if (isPointInView(lyricLayout, (int) ev.getX(), (int) ev.getY())) {
                return lyricStateView == null || lyricStateView.getVisibility() != View.VISIBLE;
            }
        } else {
            if (lyricInspiration != null && lyricInspiration.getVisibility() == View.VISIBLE) {
                if (isPointInView(lyricInspiration, (int) ev.getX(), (int) ev.getY())) {
                    return inspirationStateView == null || inspirationStateView.getVisibility() != View.VISIBLE;
                }
            }
        }
        return false;
    }


    /**
     * Converts the view's screen position into this layout's coordinates to match the event, then
     * does an inclusive box test with the measured size. A view at screen y 500 inside a layout at
     * screen y 200 spans from top 300.
     */
    private boolean isPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int[] ownLocation = new int[2];
        getLocationOnScreen(ownLocation);
        int left = location[0] - ownLocation[0];
        int top = location[1] - ownLocation[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (x >= left && x <= right && y >= top && y <= bottom) {
            return true;
        }
        return false;
    }
}
