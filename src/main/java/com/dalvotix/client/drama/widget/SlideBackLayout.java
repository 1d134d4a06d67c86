/*
 * A two-child panel whose first child, the header, is dragged vertically with ViewDragHelper while
 * the second child, the content, follows directly beneath it. After the first layout, the header
 * is sized to one third of the layout height and the content to two thirds. Drags update top and
 * slideProgress in onViewPositionChanged, which reports progress to the listener and requests a
 * layout so onLayout repositions both children. On release, onViewReleased picks the top or bottom
 * resting place and fires onOpen or onClose when the state changes, and computeScroll drives the
 * settle. A tap on the header also reports onOpen.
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
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.util.DisplayUtil;

public class SlideBackLayout extends RelativeLayout {
    private final String tag = "SlideBackLayout";
    private OnViewStatusChangedListener listener;
    private ViewDragHelper dragHelper;
    private DragCallback dragCallback;
    private View headerView;
    private View contentView;
    /**
     * Distance the header can travel: layout height minus headerHeight, recomputed in every
     * onLayout and used as the divisor for slideProgress.
     */
    private int dragRange;
    /**
     * Current header top in px, written by onViewPositionChanged and read by onLayout to place
     * both children.
     */
    private int top;
    private float slideProgress;
    private int viewWidth;
    /**
     * True while the header rests at the top; flipped only in onViewReleased, so onOpen and
     * onClose fire once per change.
     */
    private boolean expanded = true;
    private int headerHeight;
    private int contentHeight;
    private float downX;
    private float downY;
    private int touchSlop;
    private int bottomInset;

    public SlideBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper(context);
    }

    public SlideBackLayout(Context context) {
        this(context, null);
        initDragHelper(context);
    }

    private void initDragHelper(Context context) {
        dragCallback = new DragCallback();
        // A sensitivity far below 1.0 makes the helper slower to recognise the start of a drag.
        dragHelper = ViewDragHelper.create(SlideBackLayout.this, 0.05f, dragCallback);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewStatusChangedListener(OnViewStatusChangedListener listener) {
        this.listener = listener;
    }

    public OnViewStatusChangedListener getOnViewStatusChangedListener() {
        return listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        int topHeight = headerView.getMeasuredHeight();
        int allPaddingHeight = getPaddingTop() + getPaddingBottom();
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, allPaddingHeight, height - topHeight);
        measureChild(contentView, widthMeasureSpec, childHeightSpec);
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0), resolveSizeAndState(height, heightMeasureSpec, 0));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentHeight = headerHeight;
        int top = this.top + contentHeight;
        KGLog.d(tag, String.format("onLayout:MeasuredHeight=%s", contentHeight));
        // Example: height 1200 and headerHeight 400 give dragRange 800; with this.top 0 the header
        // spans 0 to 400 and the content starts at 400.
        dragRange = getHeight() - contentHeight;
        viewWidth = getWidth();
        // Both children are placed from this.top, the header's dragged position, so the content
        // moves with the header. The content bottom stops 80dp short of this.top plus the height.
        headerView.layout(0, this.top, r - l, top);
        contentView.layout(0, top, r - l, this.top + b - t - bottomInset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Hit-tested before the helper processes the event, so a tap is judged against where the
        // header was when the event arrived.
        boolean isDragHeader = dragHelper.isViewUnder(headerView, (int) ev.getX(), (int) ev.getY());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release within touchSlop of the down point on the header counts as a tap and
                // reports onOpen whatever the expanded state.
                if (isDragHeader && Math.abs(ev.getY() - downY) < touchSlop && Math.abs(ev.getX() - downX) < touchSlop) {
                    notifyOpened();
                }
                break;
        }
        boolean isDragContent = dragHelper.isViewUnder(contentView, (int) ev.getX(), (int) ev.getY());
        try {
            dragHelper.processTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The gesture is consumed only when it lands on one of the two children, so touches
        // elsewhere are left for other views.
        return isDragHeader || isDragContent;
    }

    @Override
    public void computeScroll() {
        // Advances the settle started in onViewReleased and requests another frame until it
        // finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(SlideBackLayout.this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = getChildAt(0);
        contentView = getChildAt(1);
        bottomInset = DisplayUtil.dip2px(getContext(), 80);
        // Posted so getHeight holds the laid-out size. Example: 1000 gives content 666 and header
        // 333; the pixel lost to integer division goes unused.
        post(new Runnable() {
            @Override
            public void run() {
                // 头部占高度的 1/3，内容占 2/3
                contentHeight = getHeight();
                int contentHeight3 = contentHeight / 3;
                contentHeight = contentHeight3 * 2;
                ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) contentView.getLayoutParams();
                layoutParams.height = contentHeight;
                contentView.setLayoutParams(layoutParams);
                headerHeight = contentHeight3;
                ViewGroup.MarginLayoutParams layoutParams2 = (MarginLayoutParams) headerView.getLayoutParams();
                layoutParams2.height = headerHeight;
                headerView.setLayoutParams(layoutParams2);
            }
        });
    }

    public interface OnViewStatusChangedListener {
        /**
         * 打开
         */
        void onOpen();

        /**
         * 关闭
         */
        void onClose();

        void onSlide(float sideProgress);
    }

    private class DragCallback extends ViewDragHelper.Callback {

        private final String tag = "DragHelpCallBack";

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == headerView;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            Log.d(tag, "clampViewPositionVertical:   top=" + top + "  dy=" + dy);
            int topBound = getPaddingTop();
            int bottomBound = getHeight() - headerView.getHeight();
            int newTop = Math.min(Math.max(top, topBound), bottomBound);
            Log.d(tag, "clampViewPositionVertical:   top=" + top + "  dy=" + dy + "  return=" + newTop);
            return newTop;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
            SlideBackLayout.this.onViewPositionChanged(child, left, top, dx, dy, true);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            SlideBackLayout.this.onViewReleased(releasedChild, xvel, yvel);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            Log.d(tag, "getViewVerticalDragRange:   child" + child);
            return dragRange;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            Log.d(tag, "getViewHorizontalDragRange:   child" + child);
            return viewWidth;
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Example: top 400 with dragRange 800 gives slideProgress 0.5 and onSlide(0.5). The reported
     * value is 1 at the top and 0 at the bottom, and positions outside that range are stored
     * without a callback or relayout.
     */
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy, boolean fromDrag) {
        Log.d(tag, "onViewPositionChanged:   left=" + left + "  top=" + top + "  dx=" + dx + "  dy=" + dy);
        this.top = top;
        slideProgress = (float) top / dragRange;
        float normalSlideProgress = 1.0f - slideProgress;

        if (!(normalSlideProgress > 1) && !(normalSlideProgress < 0)) {
            if (fromDrag && listener != null) {
                listener.onSlide(normalSlideProgress);
            }
            requestLayout();
        }
    }

    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        int top = getPaddingTop();
        // Settles at the bottom for a downward fling over 2000 px/s, or for a non-upward release
        // past 40% of the range; any upward velocity sends it back to the top.
        if (yvel > 2000 || (yvel >= .0f && slideProgress > .4f)) {
            top += dragRange;
        }

        int expectedTop = getPaddingTop();
        int flimitTop = expectedTop + dragRange;
        // Listeners hear only real state changes: expanded to bottom fires onOpen, collapsed back
        // to the top fires onClose, and a release back at the same resting place fires nothing.
        if (expanded && top == flimitTop) {
            if (listener != null) {
                listener.onOpen();
            }
            expanded = false;
        } else if (!expanded && top == getPaddingTop()) {
            if (listener != null) {
                listener.onClose();
            }
            expanded = true;
        }
        // Starts the settle animation, which computeScroll then carries forward frame by frame.
        dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
        invalidate();
    }

    private void notifyOpened() {
        if (listener != null) {
            listener.onOpen();
        }
    }
}
