/*
 * Turns the base view's KTV-style click and sliding callbacks into three optional outer listeners:
 * tap or double tap, long press, and sliding. Every constructor installs the two adapters, so
 * callers only set the outer listeners, which are read each time an event arrives and may be
 * replaced at any time. The sliding adapter and the rollBack runnable share one pending post: a
 * drag start cancels it and a drag stop reposts it, so only the latest stop can fire the timeout.
 */
package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.framework.lyric3.EventLyricView.OnKtvLyricClickListener;
import com.zaltatro.framework.lyric3.EventLyricView.OnKtvLyricSlidingListener;

/**
 * 可触摸的歌词视图：点歌词行回调 OnLyricTapListener（两次点击间隔在系统双击时间内为双击），
 * 长按回调 LyricView.LongClickCallBack，拖动歌词回调 OnNewLyricSlidingListener；拖动停下
 * 3 秒后回调 scrollTimeOut 和 onAutoRollBack，歌词随播放回到当前行。
 */
public class EventLyricView extends BaseLyricView {

    /**
     * Milliseconds passed to postDelayed after a drag stops while hover is on.
     */
    private static final long ROLL_BACK_DELAY = 3000;

    /** 点击歌词的回调 */
    public interface OnLyricTapListener {
        void onSingleTapConfirmed(View view);

        void onDoubleTap();
    }

    private OnLyricTapListener tapListener;
    private LyricView.LongClickCallBack longClickCallBack;
    private OnNewLyricSlidingListener slidingListener;
    /**
     * Uptime of the last tap that counted as single; it is reset to 0 after a double tap, so a
     * third quick tap is measured against 0 and counts as single again.
     */
    private long lastTapTime;
    /** 拖动停下后是否先停留在拖到的行，再回到播放位置 */
    private boolean openHover = true;

    /**
     * Checks the sliding listener when it runs rather than when it was posted, so clearing the
     * listener in the meantime turns the timeout into a no-op.
     */
    private final Runnable rollBack = new Runnable() {
        @Override
        public void run() {
            if (slidingListener != null) {
                slidingListener.scrollTimeOut();
                slidingListener.onAutoRollBack();
            }
        }
    };

    public EventLyricView(Context context) {
        super(context);
        bindListeners();
    }

    public EventLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindListeners();
    }

    public EventLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindListeners();
    }

    private void bindListeners() {
        setOnKtvLyricClickListener(new OnKtvLyricClickListener() {
            @Override
            public void onClick(int index) {
                if (tapListener == null) {
                    return;
                }
                long now = SystemClock.uptimeMillis();
                // If the timeout is 300 ms, taps at uptime 1000 and 1200 differ by 200 and make a
                // double tap. The first tap has already fired onSingleTapConfirmed, because single
                // taps are never held back.
                if (now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapTime = 0;
                    tapListener.onDoubleTap();
                } else {
                    lastTapTime = now;
                    tapListener.onSingleTapConfirmed(EventLyricView.this);
                }
            }

            @Override
            public void onLongClick(int index) {
                if (longClickCallBack != null) {
                    longClickCallBack.longClickCallBack(index);
                }
            }
        });
        setOnKtvLyricSlidingListener(new OnKtvLyricSlidingListener() {
            @Override
            public void onSlidingMove(long lyricTime) {
                if (slidingListener != null) {
                    slidingListener.onSlidingMove(lyricTime);
                }
            }

            @Override
            public void onSlidingStart() {
                // Cancels a rollback left by an earlier stop, so a new drag is not snapped back in
                // the middle of the gesture.
                removeCallbacks(rollBack);
                if (slidingListener != null) {
                    slidingListener.onSlidingStart();
                }
            }

            @Override
            public void onSlidingStop(long lyricTime, boolean scrollToTouch) {
                if (slidingListener != null) {
                    slidingListener.onSlidingStop(lyricTime);
                }
                // Removing before posting keeps at most one rollBack pending, so repeated stops
                // never queue several timeouts.
                removeCallbacks(rollBack);
                // With hover off, a delay of 0 still posts, so rollBack runs on a later
                // message-loop pass and not inside this callback.
                postDelayed(rollBack, openHover ? ROLL_BACK_DELAY : 0);
            }
        });
    }

    public void setLyricViewClickListener(OnLyricTapListener listener) {
        tapListener = listener;
    }

    public void setLongClickCallBack(LyricView.LongClickCallBack callBack) {
        longClickCallBack = callBack;
    }

    /**
     * Only read at the next drag stop; a rollBack that is already posted keeps its delay.
     */
    public void setIsOpenHover(boolean open) {
        openHover = open;
    }

    public void setSlidingListener(OnNewLyricSlidingListener listener) {
        slidingListener = listener;
    }
}
