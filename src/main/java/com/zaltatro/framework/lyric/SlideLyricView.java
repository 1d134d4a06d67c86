/*
 * Takes over touch handling only when a SlidingListener is set and isLyricLoaded reports a lyric;
 * otherwise events go to LyricView. Down marks the touch and notifies the listener; each move
 * scrolls by the finger's vertical step since the previous event; up or cancel finds the cell at
 * mStartOffset, takes its begin time, caps it by the duration and passes it to onSlidingStop.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.framework.lyric3.cell.CellView;

/**
 * 可上下拖动的歌词视图：按下时通知开始拖动，松手时把中线所在行的开始时间（不超过歌曲时长）
 * 交给 SlidingListener，由它跳到该处播放。
 */
public class SlideLyricView extends LyricView {

    /** 拖动歌词的回调，并由它提供播放进度和时长 */
    public interface SlidingListener {
        long getPosition();

        long getDuration();

        void onSlidingStart();

        void onSlidingStop(long position);
    }

    private SlidingListener slidingListener;
    private float lastY;

    public SlideLyricView(Context context) {
        super(context);
    }

    public SlideLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlidingListener(SlidingListener listener) {
        slidingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (slidingListener == null || !isLyricLoaded()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Kept so each move scrolls by the step since the previous event, not by the total
                // since the press.
                lastY = event.getY();
                mIsTouching = true;
                slidingListener.onSlidingStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                mIsBeingDrag = true;
                // lastY - y is positive when the finger moves up.
                scrollBy(lastY - event.getY(), false);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                mIsBeingDrag = false;
                // The listener's current position is used when no cell is found at that offset.
                long time = slidingListener.getPosition();
                CellView cell = getCellViewByIndex(findIndexByPosition(0f, mStartOffset));
                if (cell != null) {
                    time = cell.getCellBeginTime();
                }
                long duration = slidingListener.getDuration();
                // A duration of 0 or less is treated as unknown and applies no cap. Example: a
                // cell beginning at 250000 ms with a duration of 240000 ms reports 240000.
                if (duration > 0 && time > duration) {
                    time = duration;
                }
                slidingListener.onSlidingStop(time);
                return true;
            default:
                // Other actions, such as a second finger going down, are left to the base class.
                return super.onTouchEvent(event);
        }
    }
}
