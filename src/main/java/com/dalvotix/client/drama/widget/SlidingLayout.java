/*
 * Hosts a draggable player panel built from three inflated children: a back view, a header the
 * user drags vertically, and a content view laid out directly under the header. A ViewDragHelper
 * captures only the header and reports each move to onViewPositionChanged. That method stores the
 * header's top in mTopOffset, derives a fade alpha from it and requests a layout, so onLayout
 * repositions all three children from that one shared offset. A release snaps the header to the
 * top (expanded) or to the bottom of the drag range (minimized) and notifies the status listener.
 * Touches reaching dispatchTouchEvent are also copied to an optional behind view, and
 * SlidingTouchView drives the same position method from outside.
 */
package com.dalvotix.client.drama.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;

public class SlidingLayout extends ViewGroup {
    private final String mTag = "SlidingLayout";
    private View mHeaderView;
    private View mContentView;
    private View mBackView;
    private ViewGroup mBehindView;
    private ViewDragHelper mDragHelper;
    private DisplayMetrics mDisplayMetrics;
    private float mDragOffset;
    /**
     * Current top of the header, shared by onLayout, the drag callbacks and getmTop; 0 is the top
     * of this layout.
     */
    private int mTopOffset;
    /**
     * Height left below the header (layout height minus header height), recomputed on every
     * onLayout; it is the divisor for the fade fraction and stays 0 until the first layout.
     */
    private int mDragRange;
    private int mWidth;
    private int mLastHeight;
    /**
     * Pixel size of R.dimen.drama_top_play_heght; it enters the collapsed top and shifts the
     * header hit test while not expanded.
     */
    private int mHeaderOffset;
    /**
     * Collapsed resting top; refreshLayout acts only while mTopOffset is above it.
     */
    private int mMaxTop;
    private boolean mTouching;
    private OnViewStatusChangedListener mViewStatusListener;
    private DragHelperCallback mDragCallback;
    private OnHeightChangedListener mHeightChangedListener;
    private boolean mExpanded = false;//默认播放视图处于最小化状态
    private boolean mChildTouchDisabled;

    private final float mFadeAlpha = .5f;//mFadeAlpha 0.5 -1.0f

    public SlidingLayout(Context context) {
        this(context, null);
        initViews(context);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        mDragCallback = new DragHelperCallback();
        // A sensitivity of 0.8 scales the helper's touch slop by 1/0.8, so a drag needs about 25%
        // more movement than the default before it starts.
        mDragHelper = ViewDragHelper.create(this, 0.8f, mDragCallback);
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        mHeaderOffset = getResources().getDimensionPixelSize(R.dimen.drama_top_play_heght);
    }

    public void setOnViewStatusChangedListener(OnViewStatusChangedListener listener) {
        this.mViewStatusListener = listener;
    }

    public void setOnChangedListener(OnHeightChangedListener listener) {
        this.mHeightChangedListener = listener;
    }


    public OnViewStatusChangedListener getOnViewStatusChangedListener() {
        return mViewStatusListener;
    }

    public void setBehindView(ViewGroup view) {
        this.mBehindView = view;

    }

    public void setChildTouch(boolean childTouchDisabled) {
        this.mChildTouchDisabled = childTouchDisabled;

    }

    //事件分发 拦截事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mBehindView != null) {
            // A copy is sent so the behind view can offset or consume its own event without
            // changing the one this layout still dispatches; the copy is recycled at once because
            // nothing keeps it.
            MotionEvent copy = MotionEvent.obtain(ev);
            mBehindView.dispatchTouchEvent(copy);
            copy.recycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        measureChild(mBackView, widthMeasureSpec, heightMeasureSpec);
        // The content gets an exact height equal to the spec height minus the measured header
        // height, so the header must be measured first; a 1920 spec with a 300 px header gives
        // content exactly 1620.
        int desiredHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop()
                + getPaddingBottom(), heightSize - mHeaderView.getMeasuredHeight());
        measureChild(mContentView, widthMeasureSpec, desiredHeightSpec);

        setMeasuredDimension(resolveSizeAndState(widthSize, widthMeasureSpec, 0),
                resolveSizeAndState(heightSize, heightMeasureSpec, 0));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child position is derived from mTopOffset, so moving the panel means changing that
        // field and requesting layout rather than offsetting views.
        int headerTop = mTopOffset;
        int headerHeight = mHeaderView.getMeasuredHeight();
        int contentTop = headerTop + headerHeight;
        KGLog.d(mTag, String.format("onLayout:MeasuredHeight=%s", headerHeight));
        // Recomputed on every layout so the drag range follows height changes: 1920 tall with a
        // 300 px header gives 1620.
        mDragRange = getHeight() - headerHeight;
        mWidth = getWidth();
        mHeaderView.layout(0, headerTop, right, headerTop + headerHeight);
        // Content runs from the header's bottom to mTopOffset plus bottom, so it slides down with
        // the header and extends below the visible area while collapsed.
        mContentView.layout(0, contentTop, right, headerTop + bottom);
        // The back view starts one menu height (R.dimen.drama_meun_hegit) above the header's
        // bottom, so it sits behind the lower part of the header.
        mBackView.layout(0, mTopOffset + mHeaderView.getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.drama_meun_hegit), right, mTopOffset + bottom);
    }


    //事件拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mBehindView != null) {
            MotionEvent copy = MotionEvent.obtain(ev);
            // The behind view always sees the event first; its result is ignored.
            mBehindView.onInterceptTouchEvent(copy);
            copy.recycle();
        }
        // While child touch is disabled, or while the layout is faded even slightly, default
        // ViewGroup behaviour applies and no drag can start.
        if (mChildTouchDisabled) {
            return super.onInterceptTouchEvent(ev);
        }
        if (getAlpha() != 1.0f) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean twoDown = false;
        try {
            // The helper returns true once a drag on the header passes the slop, which takes the
            // rest of the gesture away from children; an exception is printed and counts as no
            // interception.
            twoDown = mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return twoDown;


    }

    //事件触摸
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                break;
        }

        if (mBehindView != null) {
            MotionEvent copy = MotionEvent.obtain(event);
            mBehindView.onTouchEvent(copy);
            copy.recycle();
        }
        if (mChildTouchDisabled) {
            return super.onTouchEvent(event);
        }
        if (getAlpha() != 1.0f) {
            return super.onTouchEvent(event);
        }
        // While collapsed, y is moved up by mHeaderOffset before the test, so the header's hit
        // area lies mHeaderOffset pixels below its drawn bounds; when expanded, raw coordinates
        // are used.
        boolean isHeaderViewUnder = mDragHelper.isViewUnder(mHeaderView, (int) event.getX(), (int) event.getY() - (isExpanded() ? 0 : mHeaderOffset));
        boolean isBodyViewUnder = mDragHelper.isViewUnder(mContentView, (int) event.getX(), (int) event.getY());
        try {
            // The helper is fed every event, even ones over neither view, so an active drag still
            // receives its moves and release.
            mDragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true on a down over the header or content is what keeps the rest of the
        // gesture coming here.
        boolean wantTouchEvents = isHeaderViewUnder || isBodyViewUnder;
        KGLog.d(mTag, "touch:" + wantTouchEvents);
        return wantTouchEvents;

    }

    @Override
    public void computeScroll() {
        // Advances the settle started in onViewReleased one frame at a time; each step moves the
        // header through the callback, and the helper returns false once it arrives.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);//发出 绘制 computeScroll();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index, so the layout XML must list the back view, header and
        // content as its first three children in that order; both faded views start at mFadeAlpha.
        mBackView = getChildAt(0);
        mHeaderView = getChildAt(1);
        mContentView = getChildAt(2);
        mContentView.setAlpha(mFadeAlpha);
        mBackView.setAlpha(mFadeAlpha);
        KGLog.d("displayMetrics", "heightPixels:" + mDisplayMetrics.heightPixels);
        // Before a real height exists, the collapsed top is estimated from the display height:
        // heightPixels 2000, mHeaderOffset 200 and menu 100 give 1700.
        mMaxTop = mTopOffset = mDisplayMetrics.heightPixels - (mHeaderOffset + getResources().getDimensionPixelSize(R.dimen.drama_meun_hegit));//系统状态等 视图最下面位置 满屏播放范围
        // Deferred with post because getHeight is still 0 during inflation; the estimate is
        // replaced only if the height differs, then the position is applied with fromUser false so
        // alphas update without notifying the listener.
        post(new Runnable() {
            @Override
            public void run() {

                int height = getHeight();
                KGLog.d("displayMetrics", "getHeight:" + height);
                if (height != mDisplayMetrics.heightPixels) {
                    mMaxTop = mTopOffset = height - (mHeaderOffset + getResources().getDimensionPixelSize(R.dimen.drama_meun_hegit));//系统状态等 视图最下面位置 满屏播放范围
                }
                requestLayout();
                onViewPositionChanged(SlidingLayout.this, 0, mTopOffset, 0, 1, false);
            }
        });
    }

    /**
     * Snaps a raised header back to a collapsed top recomputed from the current height, and does
     * nothing when mTopOffset is already at or below mMaxTop. With animate true it also reports
     * alpha 0 and reapplies the position so the fades update; with false only the offset and
     * layout change.
     */
    public void refreshLayout(final boolean animate) {
        if (mTopOffset < mMaxTop) {
            post(new Runnable() {
                @Override
                public void run() {
                    int height = getHeight();
                    KGLog.d("displayMetrics", "getHeight:" + height);
                    mTopOffset = mMaxTop = height - (mHeaderOffset + getResources().getDimensionPixelSize(R.dimen.drama_meun_hegit));//系统状态等 视图最下面位置 满屏播放范围
                    requestLayout();
                    if (animate) {
                        if (mViewStatusListener != null) {
                            mViewStatusListener.onChangedAlpha(0f);
                        }
                        onViewPositionChanged(SlidingLayout.this, 0, mTopOffset, 0, 1, false);
                    }
                }
            });
        }


    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Read by SlidingTouchView to find where a drag starts and which way to settle.
     */
    public int getmTop() {
        return mTopOffset;
    }

    public int getViewVerticalDragRange() {
        return mDragRange;
    }

    /**
     * Single entry point for every header move: drag helper callbacks, SlidingTouchView and the
     * posted resets. fromUser decides whether the listener hears the alpha.
     */
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy, boolean fromUser) {
        Log.d(mTag, "onViewPositionChanged:   left=" + left + "  top=" + top + "  dx=" + dx + "  dy=" + dy);

        mTopOffset = top;//0->mDragRange
        final ViewParent parent = getParent();
        if (parent != null) {
            // Keeps ancestors from intercepting the rest of the gesture once the header has moved.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Fraction of the range travelled: top 300 with range 1200 gives 0.25 and alpha 0.75.
        // Before the first layout the range is 0, so a positive top yields infinity and the check
        // below returns.
        mDragOffset = (top - 0f) / mDragRange;
        float alpha = 1.0f - mDragOffset;

        // Out-of-range positions return before the listener, alpha and layout steps, although
        // mTopOffset has already been updated.
        if (alpha > 1.0f || alpha < .0f) return;
        Log.d(mTag, "mVerticalDragOffset Alpha: " + alpha);
        //状态切换 不能与alpha冲突 0.5 -1.0f
        if (fromUser) {
            if (mViewStatusListener != null)
                mViewStatusListener.onChangedAlpha(alpha);
        }
        // Faded views never go below 0.5: at top 900 of 1200 the alpha is 0.25, so the listener
        // receives 0.25 while the views keep their last value.
        if (alpha <= 1.0f && alpha >= .5f) {
            mContentView.setAlpha(alpha);
            mBackView.setAlpha(alpha);
        }

        // The new mTopOffset only takes effect through this relayout.
        requestLayout();
    }

    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        int paddingTop = getPaddingTop();
        Log.d(mTag, "onViewReleased:   xvel" + xvel + "  yvel=" + yvel + "  top=" + paddingTop + "-----------------------------");
        int rd = paddingTop;
        // A downward fling faster than 2000 px/s, or any non-upward release past 40% of the range,
        // goes to the bottom; everything else goes to the top. yvel 0 at offset 0.5 minimizes, and
        // yvel -300 at offset 0.9 maximizes.
        if (yvel > 2000f || (yvel >= 0f && mDragOffset > 0.4f)) {
            rd += mDragRange;
        }
        Log.d(mTag, "onViewReleased:   xvel" + xvel + "  yvel=" + yvel + "  top=" + rd);
        // Listener and mExpanded change only when the target differs from the current state, so
        // releasing back into the same state sends nothing.
        if (mExpanded && rd == paddingTop + mDragRange) {
            if (mViewStatusListener != null)
                mViewStatusListener.onViewMinimized();
            mExpanded = false;
        } else if (!mExpanded && rd == paddingTop) {
            if (mViewStatusListener != null)
                mViewStatusListener.onViewMaximized();
            mExpanded = true;
        }
        // ViewDragHelper accepts this only while its release callback is running, as it is here;
        // invalidate schedules the first frame, and computeScroll carries the settle on.
        mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), rd);
        invalidate();
    }


    /**
     * Restricts drags to the header on the vertical axis and forwards moves and releases to the
     * outer methods with fromUser true.
     */
    private class DragHelperCallback extends ViewDragHelper.Callback {
        private final String mTag = "DragHelpCallBack";

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            //只允许拖动头部视图
            return child == mHeaderView;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            Log.d(mTag, "clampViewPositionVertical:   top=" + top + "  dy=" + dy);
            final int topBound = getPaddingTop();//上边界
            final int bottomBound = getHeight() - mHeaderView.getHeight();//下边界
            // Clamps to paddingTop through height minus header height: with height 1920 and a 300
            // px header, a requested 1700 becomes 1620 and -50 becomes paddingTop.
            final int newTop = Math.min(Math.max(top, topBound), bottomBound);//要滑动到位置
            Log.d(mTag, "clampViewPositionVertical:   top=" + top + "  dy=" + dy + "  return=" + newTop);
            return newTop;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Always 0, so the header never moves sideways.
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            SlidingLayout.this.onViewPositionChanged(changedView, left, top, dx, dy, true);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            SlidingLayout.this.onViewReleased(releasedChild, xvel, yvel);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            Log.d(mTag, "getViewVerticalDragRange:   child" + child);
            // The helper only starts vertical drags while this is above 0, which holds only after
            // the first layout.
            return mDragRange;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            Log.d(mTag, "getViewHorizontalDragRange:   child" + child);
            return mWidth;
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The height listener fires only on a real change. While collapsed, the resting top is
        // recomputed for the new height: 1500 with mHeaderOffset 200 and menu 100 puts the header
        // at 1200. An expanded panel keeps its top.
        if (mLastHeight != h) {
            if (mHeightChangedListener != null)
                mHeightChangedListener.onHeightChanged(h);

            if (!isExpanded())
                post(new Runnable() {
                    @Override
                    public void run() {
                        mTopOffset = mMaxTop = h - (mHeaderOffset + getResources().getDimensionPixelSize(R.dimen.drama_meun_hegit));//系统状态等 视图最下面位置 满屏播放范围
                        requestLayout();
                        onViewPositionChanged(SlidingLayout.this, 0, mTopOffset, 0, 1, false);
                    }
                });
        }
        // Stored on every call so the next comparison uses the latest height.
        mLastHeight = h;
        KGLog.d(mTag, "onSizeChanged: " + "w=" + w + "  h=" + h + "  oldw=" + oldw + " oldh=" + oldh);
    }

    public interface OnViewStatusChangedListener {
        void onViewMaximized();//全屏播放视图

        void onViewMinimized();//最小化视图

        /**
         * Receives 1 minus the drag fraction, including values below 0.5 that the faded views
         * ignore; refreshLayout sends 0.
         */
        void onChangedAlpha(float alpha);
    }


    public interface OnHeightChangedListener {
        void onHeightChanged(int h);
    }


}
