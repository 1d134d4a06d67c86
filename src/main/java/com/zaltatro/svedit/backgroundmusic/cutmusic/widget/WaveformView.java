/*
 * Draws the track's frame gains as spaced vertical bars and turns horizontal drags into a start
 * offset. currentDistance is the scroll in pixels, clamped between 0 and the track's pixel length
 * minus the shown width. msToPixels and pixelsToMs convert at durationMs per shown width, where
 * the shown width is mWidth when positive and the view's own width otherwise. Each drag move
 * reports the offset in pixels to TouchListener and in milliseconds to WaveformListener. Release
 * or cancel reports touch-up and the final start in milliseconds.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.svedit.backgroundmusic.cutmusic.sound.SoundFile;

/**
 * Waveform of the music being cut. The view's width (mWidth) shows the chosen duration, and a
 * horizontal drag moves the start point over the whole track.
 */
public class WaveformView extends View {

    public interface TouchListener {
        void onScaleChanged(float scale);

        void onOffsetChanged(float offset);

        void onTouchDown();

        void onTouchUp();
    }

    public interface WaveformListener {
        void onScrolling(int startMs);

        void onScrollEnd(int startMs);
    }

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TouchListener listener;
    private WaveformListener scrollListener;
    private SoundFile soundFile;
    private int mWidth;
    private float density = 1f;
    private long durationMs;
    private long totalMs;
    private int leftOffsetPix;
    private int rightOffsetPix;
    private int currentDistance;
    private int playback;
    private float lastX;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.WHITE);
        playedPaint.setColor(Color.parseColor("#00bbb3"));
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    public void setScrollListener(WaveformListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setmWidth(int width) {
        this.mWidth = width;
    }

    /**
     * durationMs is the span that fills the view's width, totalMs the length of the whole track.
     */
    public void setRange(long durationMs, long totalMs) {
        this.durationMs = durationMs;
        this.totalMs = totalMs;
        invalidate();
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        invalidate();
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setLeftOffsetPix(int leftOffsetPix) {
        this.leftOffsetPix = leftOffsetPix;
        invalidate();
    }

    public void setRightOffsetPix(int rightOffsetPix) {
        this.rightOffsetPix = rightOffsetPix;
        invalidate();
    }

    public void setCurrentDistance(int distance) {
        // The distance is clamped as a drag would be. Before setRange or layout the limit is 0, so
        // any distance becomes 0.
        this.currentDistance = clampDistance(distance);
        invalidate();
    }

    public void setPlayback(int playback) {
        this.playback = playback;
        invalidate();
    }

    private int getShownWidth() {
        return mWidth > 0 ? mWidth : getWidth();
    }

    /**
     * With 15000 ms shown over 600 px, 30000 ms gives 1200 px. A zero durationMs gives 0 rather
     * than dividing by zero.
     */
    public int msToPixels(float ms) {
        if (durationMs <= 0) {
            return 0;
        }
        return (int) (ms * getShownWidth() / durationMs);
    }

    private int pixelsToMs(int pixels) {
        int width = getShownWidth();
        if (width <= 0) {
            return 0;
        }
        // 300 px of a 600 px width showing 15000 ms gives 7500 ms. The product is taken as a long,
        // so large offsets times long spans do not overflow int.
        return (int) ((long) pixels * durationMs / width);
    }

    private int clampDistance(int distance) {
        // For a 30000 ms track shown 15000 ms per 600 px, the limit is 1200 - 600 = 600 px. A
        // track no longer than the shown span cannot scroll.
        int max = Math.max(0, msToPixels(totalMs) - getShownWidth());
        return Math.max(0, Math.min(distance, max));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (listener != null) {
                    listener.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the offset, so the waveform slides toward later
                // audio.
                currentDistance = clampDistance(currentDistance + (int) (lastX - event.getX()));
                lastX = event.getX();
                if (listener != null) {
                    // TouchListener gets the pixel offset as a float, while WaveformListener gets
                    // it converted to milliseconds.
                    listener.onOffsetChanged(currentDistance);
                }
                if (scrollListener != null) {
                    scrollListener.onScrolling(pixelsToMs(currentDistance));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchUp();
                }
                if (scrollListener != null) {
                    scrollListener.onScrollEnd(pixelsToMs(currentDistance));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int centerY = height / 2;
        int left = leftOffsetPix;
        // Bars are laid out only between the left and right insets.
        int right = getWidth() - rightOffsetPix;
        int[] gains = soundFile != null ? soundFile.getFrameGains() : null;
        int frames = soundFile != null ? soundFile.getNumFrames() : 0;
        int contentWidth = msToPixels(totalMs);
        float barWidth = 2 * density;
        // Each bar is barWidth wide and followed by an equal gap, so x steps by twice that width.
        // With density 2, a bar is 4 px and the step is 8 px.
        for (float x = left; x < right; x += barWidth * 2) {
            // A bar without gain data, or whose frame falls out of range, stays 1 px high on each
            // side of the centre.
            int half = 1;
            if (gains != null && frames > 0 && contentWidth > 0) {
                // Maps the bar's track pixel (scroll plus x) to a frame proportionally. With 1200
                // px of content and 2400 frames, track pixel 300 reads frame 600.
                int frame = (int) ((long) (currentDistance + x) * frames / contentWidth);
                if (frame >= 0 && frame < frames && frame < gains.length) {
                    // Gains are scaled so that 255 reaches centerY, then clamped to between 1 px
                    // and centerY. A gain of 128 with centerY 50 gives 25.
                    half = Math.max(1, Math.min(centerY, gains[frame] * centerY / 255));
                }
            }
            // A bar whose distance from the left inset is below playback uses the played colour.
            // Playback is therefore a pixel count measured from that inset.
            canvas.drawRect(x, centerY - half, x + barWidth, centerY + half, x - left < playback ? playedPaint : wavePaint);
        }
    }
}
