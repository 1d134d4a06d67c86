/*
 * Turns touch events on the lyric list into scrolling. A vertical drag past the touch slop moves
 * the scroll offset, picks the cell under the reading line and reports its begin time to the
 * sliding listener. On release the view either flings through the scroller or snaps back to that
 * cell. A press with no drag becomes a click or, after the long-press delay, a long click, each
 * mapped to a cell index. initTouchInfo sets the gesture state on down and reset clears it on up
 * or cancel, so each gesture starts from idle values.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zaltatro.framework.lyric3.cell.CellView;

/**
 * 继承自BaseLyricView，添加了touch事件处理，fling滑动，截取显示歌词
 *
 */
public class EventLyricView extends BaseLyricView {

    private boolean mCanTouch,  // 是否可touch
                    mCanSlide,  // 是否可slide
                    mCanFling;  // 是否可fling

    /* touch过程相关变量 */
    private float mTouchSlop,
                  mMaxFlingVelocity,
                  mMinFlingVelocity,
                  mMinimumVelocity;

    /**
     * mActivePointerId follows the finger that drives the drag; reset sets it to -1 after every
     * gesture.
     */
    private int mActivePointerId,
                mOldActivePointerId,
                mTouchDownX,    // 触摸按下时的x坐标
                mTouchDownY,    // 触摸按下时的y坐标
                mOldTouchX,     // 之前触摸的x坐标（移动计算偏移量用）
                mOldTouchY,     // 之前触摸的y坐标（移动计算偏移量用）
                mDeltaX,        // 移动时两次x坐标差
                mDeltaY;        // 移动时两次y坐标差


    // 顶部和底部滚动边界值, -1 不使用
    private int mTopScrollRange,
                mBottomScrollRange;

    /* 是否多手指触摸 */
    private boolean mMultiFinger;

    /* 是否触发长按事件 */
    private boolean mHasPerformedLongPress;
    /**
     * Created once and reused across gestures; it carries the down position so the long click can
     * be mapped to a cell.
     */
    private CheckForLongPress mPendingCheckForLongPress;

    private ViewConfiguration mViewConfiguration;
    /**
     * Obtained on each down and recycled in reset, so it is null outside a gesture, which is why
     * addMovement checks it.
     */
    private VelocityTracker mVelocityTracker;

    private OnKtvLyricSlidingListener mOnKtvLyricSlidingListener;
    private OnKtvLyricClickListener mOnKtvLyricClickListener;


    public EventLyricView(Context context) {
        this(context, null);
    }

    public EventLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        super.onInit();
        mViewConfiguration = ViewConfiguration.get(getContext());
        mTouchSlop = mViewConfiguration.getScaledTouchSlop();
        mMinimumVelocity = mViewConfiguration.getScaledMinimumFlingVelocity();
        // Passed to Scroller.fling as the lower Y bound, so a fling cannot end above offset 0.
        mMinFlingVelocity = 0;

        mCanTouch = true;
        mCanSlide = true;
        mCanFling = false;

        mHasPerformedLongPress = false;

        // -1 disables each limit; checkScrollRange returns at once when both are -1.
        mTopScrollRange = -1;
        mBottomScrollRange = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without loaded cells, or with touch or sliding turned off, the event goes to the default
        // View handling, so no drag, click or fling from this class runs.
        if(!canTouch() || !canSlide()) {
            return super.onTouchEvent(event);
        }
        final int action = event.getAction();//获取用户点击动作
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN://多余手指按下
            // The new finger takes over and the old position is re-based to it, so the next move
            // delta starts at zero instead of jumping by the distance between the fingers.
            mOldActivePointerId = mActivePointerId;
            mActivePointerId = MotionEventCompat.getPointerId(event,
                    event.getActionIndex());
            mOldTouchY = (int) event.getY(event.getActionIndex());
            mOldTouchX = (int) event.getX(event.getActionIndex());
            checkMultiFinger(event);
            addMovement(event);
            break;
        case MotionEvent.ACTION_POINTER_UP: //多余手指离开
            onSecondaryPointerUp(event);
            checkMultiFinger(event);
            addMovement(event);
            break;
        case MotionEvent.ACTION_DOWN:
            onTouchDown(event);
            addMovement(event);
            handleClickOnTouchDown(event);
            // Returning true on down is what makes the view receive the rest of the gesture.
            return true;
        case MotionEvent.ACTION_MOVE:
            onTouchMove(event);
            addMovement(event);
            return true;
        case MotionEvent.ACTION_UP:
            onTouchUp(event);
            addMovement(event);
            handleClickOnTouchUp(event);
            // reset has to come after the click check, because the click check reads mIsBeingDrag
            // and mHasPerformedLongPress, which reset clears.
            reset();
            return true;
        case MotionEvent.ACTION_CANCEL:
            // Cancel ends the gesture like up, so a drag still flings or snaps, but no click is
            // performed.
            onTouchUp(event);
            addMovement(event);
            reset();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void onSecondaryPointerUp(MotionEvent event) {
        // Tracking moves only when the lifted finger was the active one: to index 1 if index 0 was
        // lifted, otherwise to index 0, with the old position re-based to that pointer.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mOldTouchX = (int) event.getX(newPointerIndex);
            mOldTouchY = (int) event.getY(newPointerIndex);
            mActivePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private void checkMultiFinger(MotionEvent event) {
        if(event.getPointerCount() > 1) {
            mMultiFinger = true;
        } else {
            mMultiFinger = false;
        }
    }

    private void addMovement(MotionEvent event) {
        if(mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }
    }

    private void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Called with true once a drag starts and with false in reset.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    private void onTouchDown(MotionEvent event) {
        initTouchInfo(event);
        handleTouchDown(event);
    }

    private void handleClickOnTouchDown(MotionEvent event) {
        // The runnable is posted at down, so passing the tap timeout as the offset makes the long
        // press fire after the long-press timeout minus the tap timeout.
        checkForLongClick(ViewConfiguration.getTapTimeout(), event.getX(), event.getY());
    }

    private void handleClickOnTouchUp(MotionEvent event) {
        // A release counts as a click only when no drag started and the long press has not already
        // fired.
        if (!mIsBeingDrag && !mHasPerformedLongPress && isClickable()) {
            removeLongPressCallback();
            performLyricClick(event.getX(), event.getY());
        }
    }

    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            removeCallbacks(mPendingCheckForLongPress);
        }
    }

    private void onTouchUp(MotionEvent event) {
        handleTouchUp(event);
        // Flinging needs an active drag, fling enabled and a tracker. The last cell's end position
        // serves as both the velocity cap and the fling's upper Y bound, and the 1000 unit gives
        // velocity in pixels per second.
        if(mIsBeingDrag && canFling() && mVelocityTracker != null) {
            mMaxFlingVelocity = mSparseArrayCell.get(mSparseArrayCell.size() - 1).getEndPosition();
            mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
            final int initialVelocity = (int) mVelocityTracker.getYVelocity(mActivePointerId);
            // Slower releases fall through to the snap below.
            if (Math.abs(initialVelocity) > mMinimumVelocity) {
                mFling = true;
                startFling((int) mScrollOffset, initialVelocity);
                return;
            }
        }
        // Snapping moves the offset by the distance to the start of the cell chosen during the
        // drag, and the listener gets that cell's begin time with scrollToTouch false.
        if(mIsBeingDrag) {
            CellView cell = mSparseArrayCell.get(mTouchPlayIndex);
            if(cell != null) {
                callSlidingStopListener(cell.getCellBeginTime(), false);
                scrollBy(mSparseArrayCell.get(mTouchPlayIndex).getStartPosition() - mScrollOffset,
                        isNeedScrollAnimation());
                if(isNeedLockTimeInBeingDrag()) {
                    // Skipped when a subclass returns false from isNeedLockTimeInBeingDrag.
                    sendAndLockCurrentTime(cell.getCellBeginTime(), 500);
                }
            }
        }
    }

    @Override
    protected void callSlidingStopListener(long lyricTime, boolean scrollToTouch) {
        if(mOnKtvLyricSlidingListener != null) {
            mOnKtvLyricSlidingListener.onSlidingStop(lyricTime, scrollToTouch);
        }
    }

    private void initTouchInfo(MotionEvent event) {
        mTouchDownX = (int) event.getX();
        mTouchDownY = (int) event.getY();

        mOldTouchX = mTouchDownX;
        mOldTouchY = mTouchDownY;

        mIsTouching = true;

        // At down, pointer 0 is the active pointer.
        mOldActivePointerId = mActivePointerId = MotionEventCompat.getPointerId(event, 0);
        mVelocityTracker = VelocityTracker.obtain();

        mUIHandler.removeMessages(292);

        // A touch during a running scroll stops it. If that scroll was a fling, the stop runnable
        // runs at once with the cell under the scroller's current Y, so the sliding-stop report is
        // still made when the animation is aborted.
        if (!mScroller.isFinished()) {
            if (isInFling()) {
                mFling = false;
                if (mCallSlideStopRunnable != null) {
                    int fixIndex = findIndexByFlingFinalY(mScroller.getCurrY());
                    CellView cell = mSparseArrayCell.get(fixIndex);
                    if(cell != null) {
                        mCallSlideStopRunnable.cellView = cell;
                    }
                    mCallSlideStopRunnable.run();
                }
            }
            mScroller.abortAnimation();
            mScrolling = false;
        }
    }

    private void reset() {
        // Each field the gesture used returns to its idle value and the tracker goes back to the
        // pool, so nothing carries into the next down.
        requestDisallowInterceptTouchEvent(false);

        mTouchDownX = 0;
        mTouchDownY = 0;

        mDeltaY = 0;
        mDeltaX = 0;

        mOldTouchX = 0;
        mOldTouchY = 0;

        mMultiFinger = false;

        mIsBeingDrag = false;
        mIsTouching = false;

        mHasPerformedLongPress = false;

        mActivePointerId = -1;

        if(mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        removeLongPressCallback();
    }

    private void onTouchMove(MotionEvent event) {
        int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
        // The active pointer is missing from this event, so tracking falls back to pointer 0 and
        // this move is skipped; the next move is measured against the last stored position.
        if(pointerIndex == -1) {
            mActivePointerId = event.getPointerId(0);
            return;
        }

        // With one finger the primary coordinates are used; pointerIndex only matters while
        // several fingers are down.
        int y = (int) (mMultiFinger ?
                event.getY(pointerIndex) : event.getY());
        int x = (int) (mMultiFinger ?
                event.getX(pointerIndex) : event.getX());
        int deltaY = y - mOldTouchY;
        int deltaX = x - mOldTouchX;
        // A drag starts only when the vertical distance passes the slop and also exceeds the
        // horizontal distance. With slop 8, dy=12 and dx=5 start a drag, while dy=12 and dx=20 do
        // not.
        if (!mIsBeingDrag
                && (Math.abs(deltaY) > mTouchSlop)
                && (Math.abs(deltaY) > Math.abs(deltaX))) {
            requestDisallowInterceptTouchEvent(true);
            if(mOnKtvLyricSlidingListener != null) {
                mOnKtvLyricSlidingListener.onSlidingStart();
            }
            mIsBeingDrag = true;
        }
        if (mIsBeingDrag) {
            // Scroll to follow the motion event
            mDeltaY = deltaY;
            // The old position advances only while dragging, so before the drag starts the deltas
            // are measured from the down point.
            mOldTouchY = y;
            mOldTouchX = x;
            startDrag();
            invalidate();
        }
        // Subclasses see every move, whether or not a drag is running.
        handleTouchMove(event);
    }

    @Override
    protected void onScrollMove(long lyricTime) {
        if(mOnKtvLyricSlidingListener != null) {
            mOnKtvLyricSlidingListener.onSlidingMove(lyricTime);
        }
    }

    private void startDrag() {
        // This may shrink mDeltaY first, so that the new offset stays inside the configured scroll
        // range.
        checkScrollRange();

        float oldOffset = mScrollOffset;
        // The offset moves against the finger: dragging down by 30 from offset 200 gives 170, and
        // the scroll listener receives +30.
        setScrollOffset(mScrollOffset - mDeltaY);
        callOnScrollChangeListener(oldOffset - mScrollOffset);

        // The touched cell is the one at the reading line, which lies half a word height plus half
        // a cell margin below the start offset. The index is then clamped into the cut range when
        // one is set.
        mTouchPlayIndex = findIndexByPosition(0.0F, mStartOffset + mWordHeight / 2.0F + mCellMargin / 2.0F);
        if(mCutStartIndex != -1 && mTouchPlayIndex < mCutStartIndex) {
            mTouchPlayIndex = mCutStartIndex;
        }
        if(mCutEndIndex != -1 && mTouchPlayIndex > mCutEndIndex) {
            mTouchPlayIndex = mCutEndIndex;
        }

        if(isNeedPlayCellBigOnDrag()) {
            playFontBigAnimation(mTouchPlayIndex, true, false, "startDrag");
        }

        if(mOnKtvLyricSlidingListener != null) {
            CellView cell = mSparseArrayCell.get(mTouchPlayIndex);
            if(cell != null) {
                mOnKtvLyricSlidingListener.onSlidingMove(cell.getCellBeginTime());
            }
        }
    }

    private void checkScrollRange() {
        // Each limit is checked on its own, and each rewrites mDeltaY so the destination offset
        // stops at that limit.
        if(mTopScrollRange == -1 && mBottomScrollRange == -1) {
            return;
        }

        if(mTopScrollRange != -1) {
            float destinyOffset = mScrollOffset - mDeltaY,
                  allowTopOffset = 0f;
            // With a cut start, the top limit is the height of the cells before it. For example,
            // offset 100, delta 150, range 20 and no cut give destination -50, so delta becomes
            // 120 and the offset stops at -20.
            if(mCutStartIndex > 0) {
                allowTopOffset = getContentHeightByIndex(0, mCutStartIndex - 1);
            }
            if(destinyOffset + mTopScrollRange < allowTopOffset) {
                mDeltaY = (int) (mScrollOffset + mTopScrollRange - allowTopOffset);
            }
        }

        if(mBottomScrollRange != -1) {
            float destinyOffset = mScrollOffset - mDeltaY,
                  allowBottomOffset = 0f;
            // The bottom limit is the content height up to the cut end, or else the last cell's
            // end. The rewritten delta puts the destination at that limit plus the range, minus
            // one normal cell height, plus one.
            if(mCutEndIndex > -1) {
                allowBottomOffset = getContentHeightByIndex(0, mCutEndIndex);
            } else {
                allowBottomOffset = mSparseArrayCell.get(mSparseArrayCell.size() - 1).getEndPosition();
            }
            if(destinyOffset > allowBottomOffset + mBottomScrollRange - getNormalCellHeight()) {
                mDeltaY = (int) (mScrollOffset
                        - allowBottomOffset - mBottomScrollRange + getNormalCellHeight() - 1);
            }
        }

    }

    /**
     * 表示fling滚动，由于视图是呈递减排列，因此offset为正数，y轴方向速度也为为正数
     * @param start
     * @param velocityY
     */
    public int startFling(int start, int velocityY) {
        // While mScrolling is set the call does nothing and returns -1. Velocity is negated
        // because the offset moves opposite to the finger. The returned index is the cell where
        // the scroller predicts the fling will end, and it is also stored in the stop runnable.
        if (!mScrolling) {
            mScrolling = true;
            mScroller.fling(0, start, 0, -velocityY, 0, 0, (int) mMinFlingVelocity, (int) mMaxFlingVelocity);
            mScroller.getDuration();
            int fixIndex = findIndexByFlingFinalY(mScroller.getFinalY());
            CellView cell = mSparseArrayCell.get(fixIndex);
            if(cell != null) {
                mCallSlideStopRunnable.cellView = cell;
            }
            invalidate();
            return fixIndex;
        }
        return -1;
    }

    public int startFling(int velocityY) {
        return startFling((int) mScrollOffset, velocityY);
    }

    /**
     * A finalY above the start offset maps to cell 0. Otherwise cell heights are summed from 0
     * until the cell containing finalY is found, e.g. heights 50, 50, 50 and finalY 70 give index
     * 1. A finalY past the end gives the last index.
     */
    private int findIndexByFlingFinalY(float finalY) {
        int lastIndex = mSparseArrayCell.size() - 1;
        if((mStartOffset - finalY) > 0) {
            return 0;
        }
        float begin = 0f;
        for(int i = 0; i < mSparseArrayCell.size(); i++) {
            CellView cell = mSparseArrayCell.get(i);
            if(begin - finalY <= 0 && 0 < begin + cell.getCellHeight() - finalY) {
                return i;
            }
            begin += cell.getCellHeight();
        }
        return lastIndex;
    }

    private void checkForLongClick(int delayOffset, float x, float y) {
        // Long clicks need the view to be both clickable and long-clickable.
        if (!isClickable() || !isLongClickable()) {
            return;
        }
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        mPendingCheckForLongPress.x = x;
        mPendingCheckForLongPress.y = y;
        postDelayed(mPendingCheckForLongPress, ViewConfiguration
                .getLongPressTimeout() - delayOffset);
    }

    public boolean performLyricClick(float x, float y) {
        // The result is true if the default click handling consumed the click, or if a cell index
        // was found and passed to the listener.
        boolean handled = super.performClick();
        if(mOnKtvLyricClickListener != null) {
            int clickIndex = findIndexByPosition(x, y);
            if(clickIndex >= 0) {
                mOnKtvLyricClickListener.onClick(clickIndex);
                handled = true;
            }
        }
        return handled;
    }

    public boolean performLyricLongClick(float x, float y) {
        boolean handled = super.performLongClick();
        if(mOnKtvLyricClickListener != null) {
            int clickIndex = findIndexByPosition(x, y);
            if(clickIndex >= 0) {
                mOnKtvLyricClickListener.onLongClick(clickIndex);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Empty hooks for subclasses, called from the down, move and up paths.
     */
    protected void handleTouchDown(MotionEvent event) {

    }

    protected void handleTouchMove(MotionEvent event) {

    }

    protected void handleTouchUp(MotionEvent event) {

    }

    /**
     * 是否在触摸滑动时置中相关歌词的时间点
     * @return
     */
    protected boolean isNeedLockTimeInBeingDrag() {
        return true;
    }

    /**
     * 是否在滑动时需要大字播放
     * @return
     */
    protected boolean isNeedPlayCellBigOnDrag() {
        return true;
    }

    /**
     * Turning touch off also turns off sliding and flinging.
     */
    protected boolean canSlide() {
        return mCanSlide && mCanTouch;
    }

    protected boolean canFling() {
        return mCanFling && mCanTouch;
    }

    protected boolean canTouch() {
        if(mLyricData == null || !mLyricLoaded || mSparseArrayCell == null || mSparseArrayCell.size() <= 0) {
            return false;
        }
        return mCanTouch;
    }

    public void setCanSlide(boolean canSlide) {
        mCanSlide = canSlide;
    }

    public void setCanFling(boolean canFling) {
        mCanFling = canFling;
    }

    public void setCanTouch(boolean canTouch) {
        mCanTouch = canTouch;
    }

    public void setTopAndBottomScrollRange(int top, int bottom) {
        mTopScrollRange = top;
        mBottomScrollRange = bottom;
    }

    public void setOnKtvLyricSlidingListener(OnKtvLyricSlidingListener slidingListener) {
        mOnKtvLyricSlidingListener = slidingListener;
    }

    public void setOnKtvLyricClickListener(OnKtvLyricClickListener clickListener) {
        // Clickability must be on for handleClickOnTouchUp and checkForLongClick to act.
        this.setClickable(true);
        mOnKtvLyricClickListener = clickListener;
    }

    /**
     * Runs after the long-press delay unless removed first. Setting the flag keeps the release
     * from also producing a click, and reset clears it.
     */
    private final class CheckForLongPress implements Runnable {

        public float x,
                     y;

        @Override
        public void run() {
            if(!mIsBeingDrag && performLyricLongClick(x, y)) {
                mHasPerformedLongPress = true;
            }
        }
    }

    /**
     * onSlidingStart fires once per drag when the slop is passed. onSlidingMove fires on each drag
     * step with the touched cell's begin time, and onSlidingStop fires when the drag snaps to a
     * cell.
     */
    public static interface OnKtvLyricSlidingListener {
        public void onSlidingMove(long lyricTime);
        public void onSlidingStart();
        public void onSlidingStop(long lyricTime, boolean scrollToTouch);
    }

    /**
     * Both methods receive the index of the cell under the touch point, and only when that index
     * is zero or more.
     */
    public static interface OnKtvLyricClickListener {
        public void onClick(int index);
        public void onLongClick(int index);
    }

}
