package com.dalvotix.client.arranger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalvotix.client.audio.SoundFile;

/**
 * The arranger's waveform: one vertical line per pixel column, from the decoded sound file's
 * frame gains, spread over the view width less startX on both sides. Times and pixels convert
 * with the sound's duration; the played position is drawn as a line. Touches and flings go to
 * the WaveformListener.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    /** Left edge of the waveform in pixels (set from the density, 15dp). */
    public int startX;

    private WaveformListener listener;
    private GestureDetector gestureDetector;
    private final Paint wavePaint = new Paint();
    private final Paint playbackPaint = new Paint();

    private int[] frameGains;
    private int numFrames;
    private long durationMs;
    private int maxGain = 1;
    private int mWidth;
    private float density = 1f;
    private int offset;
    private int playbackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setAntiAlias(false);
        wavePaint.setColor(Color.WHITE);
        playbackPaint.setAntiAlias(false);
        playbackPaint.setColor(Color.RED);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (listener != null)
                    listener.waveformFling(vx);
                return true;
            }
        });
        setDensity(1f);
    }

    public void setListener(WaveformListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event))
            return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null)
                    listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null)
                    listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    public void setSoundFile(SoundFile soundFile) {
        frameGains = soundFile == null ? null : soundFile.getFrameGains();
        numFrames = frameGains == null ? 0 : Math.min(soundFile.getNumFrames(), frameGains.length);
        durationMs = soundFile == null || soundFile.getSampleRate() <= 0 ? 0
                : (long) numFrames * soundFile.getSamplesPerFrame() * 1000L / soundFile.getSampleRate();
        maxGain = 1;
        for (int i = 0; i < numFrames; i++) {
            maxGain = Math.max(maxGain, frameGains[i]);
        }
        invalidate();
    }

    /** The width the waveform is laid out in (the screen width). */
    public void setmWidth(int width) {
        mWidth = width;
    }

    public void setDensity(float density) {
        this.density = density;
        startX = (int) (15 * density);
    }

    /** Pixels the whole sound spans. */
    public int getMaxPixels() {
        int width = mWidth > 0 ? mWidth : getMeasuredWidth();
        return numFrames <= 0 ? 0 : Math.max(0, width - 2 * startX);
    }

    /** Horizontal scroll of the waveform; it is always shown whole, so 0. */
    public int getOffset() {
        return offset;
    }

    public int timeToPixel(int ms) {
        return durationMs <= 0 ? 0 : (int) ((long) ms * getMaxPixels() / durationMs);
    }

    public int pixelToTime(int px) {
        int max = getMaxPixels();
        return max <= 0 ? 0 : (int) ((long) px * durationMs / max);
    }

    /** The x of the played position, or -1 for none. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMaxPixels();
        int height = getMeasuredHeight();
        int center = height / 2;
        for (int x = 0; x < max; x++) {
            int frame = (int) ((long) x * numFrames / max);
            int h = (int) ((long) frameGains[frame] * (center - 1) / maxGain);
            canvas.drawLine(startX + x, center - h, startX + x, center + 1 + h, wavePaint);
        }
        if (playbackPos >= 0) {
            canvas.drawLine(playbackPos, 0, playbackPos, height, playbackPaint);
        }
        if (listener != null)
            listener.waveformDraw();
    }
}
