/*
 * Draws a 2 px tick for each scale across the whole track and shifts the ticks left by
 * startPosition, a scroll offset in pixels. Both setStartMs and drags pass that offset through
 * clampPosition. The scale width comes from the clip duration, so once the view is laid out its
 * width covers one clip's seconds. A listener, when set, hears state 1 on each drag move and state
 * 0 on release or cancel. An optional bottom strip shows how much of the clip has played.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scale of a whole track, one scale a second. The view's width holds the longest allowed clip; a
 * horizontal drag moves the clip's start over the track. State 0 is idle, 1 is scrolling by touch.
 */
public class ClipView extends View {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(int state);
    }

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScrollStateChangedListener scrollListener;
    private boolean needDrawProgress;
    private long videoDuration;
    private int maxDuration;
    private float startPosition;
    private float progress;
    private float lastX;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setColor(Color.WHITE);
        progressPaint.setColor(Color.parseColor("#FFDD22"));
    }

    public void setNormalColor(int colorRes) {
        normalPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void setNeedDrawProgress(boolean needDrawProgress) {
        this.needDrawProgress = needDrawProgress;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.scrollListener = listener;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
        invalidate();
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        invalidate();
    }

    /**
     * Scrolls so that the clip starts at startMs.
     */
    public void setStartMs(long startMs) {
        // Converts ms to pixels. With 1-second scales 40 px wide, a startMs of 12000 gives 480
        // before clamping. Before layout the width is 0 and the scale width falls to 1 px, so the
        // position then reflects that width.
        startPosition = clampPosition(startMs / 1000f / getScaleDuration() * getScaleWidth());
        invalidate();
    }

    /**
     * Seconds of track one scale stands for.
     */
    public float getScaleDuration() {
        return 1f;
    }

    public int getScaleCounts() {
        // Rounds up so that a partial last second still gets a tick: a 61500 ms track gives 62
        // scales.
        return (int) Math.ceil(videoDuration / 1000f / getScaleDuration());
    }

    /**
     * Pixels of one scale: the view's width spans the longest clip.
     */
    public float getScaleWidth() {
        float clipSeconds = getClippingDuration();
        if (clipSeconds <= 0) {
            return 1f;
        }
        // A 600 px view and a 15 s clip give 40 px per scale. The 1 px floor covers a view that
        // has no width yet.
        return Math.max(1f, getWidth() / (clipSeconds / getScaleDuration()));
    }

    /**
     * Length of the clip in seconds: the longest clip, or the whole track when it is shorter.
     */
    public float getClippingDuration() {
        // A maxDuration of 0 or less means no limit. A 30000 ms track with a 15000 ms maximum
        // gives 15 s, and a 10000 ms track gives 10 s.
        long clipMs = maxDuration > 0 ? Math.min(videoDuration, maxDuration) : videoDuration;
        return clipMs / 1000f;
    }

    public float getStartPosition() {
        return startPosition;
    }

    /**
     * progress is the played part of the clip, from 0 to 1.
     */
    public void setProgress(float progress) {
        // The value is stored either way, but the view redraws only when progress drawing is on.
        this.progress = progress;
        if (needDrawProgress) {
            invalidate();
        }
    }

    private float clampPosition(float position) {
        // The largest offset is the track's pixel length minus the visible width: 62 scales at 40
        // px is 2480, minus 600 gives 1880. A track no longer than the view gets 0, so it cannot
        // scroll.
        float max = Math.max(0f, getScaleCounts() * getScaleWidth() - getWidth());
        return Math.max(0f, Math.min(position, max));
    }

    private void notifyState(int state) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left, with x decreasing, raises startPosition and brings later
                // seconds into view.
                startPosition = clampPosition(startPosition + lastX - event.getX());
                lastX = event.getX();
                invalidate();
                // State 1 is sent on every move event, not only on the first one.
                notifyState(SCROLL_STATE_TOUCH_SCROLL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifyState(SCROLL_STATE_IDLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scaleWidth = getScaleWidth();
        int height = getHeight();
        int counts = getScaleCounts();
        for (int i = 0; i < counts; i++) {
            // A tick's x is its track position minus the scroll offset. Ticks lying wholly outside
            // the view are skipped.
            float x = i * scaleWidth - startPosition;
            if (x + scaleWidth < 0 || x > getWidth()) {
                continue;
            }
            // Every fifth scale (0, 5, 10 and so on) is half the view's height and the others a
            // quarter, each centred vertically.
            float lineHeight = (i % 5 == 0) ? height / 2f : height / 4f;
            canvas.drawRect(x, (height - lineHeight) / 2f, x + 2, (height + lineHeight) / 2f, normalPaint);
        }
        if (needDrawProgress && progress > 0) {
            // A 4 px strip along the bottom spans the width times progress, capped at the full
            // width.
            canvas.drawRect(0, height - 4, getWidth() * Math.min(1f, progress), height, progressPaint);
        }
    }
}
