/*
 * Draws a scrolling waveform of incoming audio onto a SurfaceView. addSamples reduces each byte
 * buffer to one 16-bit sample every sampleSize bytes and appends them to a shared list under its
 * lock. It then hands a draw task to a thread pool; the task skips drawing within
 * refreshIntervalMs of the last draw, trims the list to what fits the width and draws a copy. Each
 * frame fills the background, draws a vertical and a horizontal axis, and draws one bar per sample
 * ending just left of the vertical axis. The pool is shut down on detach and rebuilt on reattach.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RecordWavformView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * 两个采样点的间隔
     */
    private int sampleSize = 352;
    private int amplitudeScale = 0;

    /**
     * Shared between the caller of addSamples and the pool threads; every read or change is made
     * while synchronized on this list.
     */
    private ArrayList<Short> samples;
    private int samplePosition = 0;
    private Paint wavePaint;
    private Paint accentPaint;
    private Paint fillPaint;
    /**
     * Written by a pool thread after each draw and read by later tasks to throttle drawing.
     */
    private long lastUpdateTime;
    /**
     * 刷新的时间间隔，单位毫秒
     */
    private int refreshIntervalMs = 125;
    /**
     * Runs draw tasks off the caller's thread. With an unbounded queue, a ThreadPoolExecutor never
     * grows past its 10 core threads, so extra tasks wait in the queue.
     */
    private ExecutorService executor;
    /**
     * 绘图区域的背景色
     */
    private int backgroundColor;
    /**
     * The far end of each axis line is shifted by this amount, 1dp.
     */
    private int crossOffset;
    /**
     * 中心线的宽度
     */
    private int centerLineWidth;
    /**
     * Replaced by 5dp in init; it is also the divisor that sets how many samples fit the width.
     */
    private float barSpacing = 3;
    /**
     * Shifts the vertical axis and every bar 50dp to the right of where centring alone would put
     * them.
     */
    private int leftMargin;
    private int waveStrokeWidth;

    public RecordWavformView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    public RecordWavformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordWavformView(Context context) {
        super(context);
        init();
    }

    private void init() {
        samples = new ArrayList<>();
        backgroundColor = Color.parseColor("#434B55");
        waveStrokeWidth = DisplayUtil.dip2px(getContext(), 2);
        barSpacing = DisplayUtil.dip2px(getContext(), 5);
        getHolder().addCallback(this);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStrokeWidth(waveStrokeWidth);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStyle(Paint.Style.STROKE);

        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setStrokeWidth(waveStrokeWidth);
        accentPaint.setStrokeCap(Paint.Cap.ROUND);
        accentPaint.setStyle(Paint.Style.STROKE);
        accentPaint.setColor(Color.parseColor("#9FDAD6"));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(false);
        crossOffset = ToolUtils.dip2px(getContext(), 1);
        centerLineWidth = 2;
        leftMargin = ToolUtils.dip2px(getContext(), 50);
        //初始化线程池
        executor = new ThreadPoolExecutor(10, Integer.MAX_VALUE, (long) 0,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());


    }

    /**
     * Takes the first two bytes of every sampleSize-byte step as one little-endian signed 16-bit
     * value. For size 3520 that gives 10 samples, read at offsets 0, 352 and so on up to 3168;
     * bytes 0x10, 0x27 give 0x2710 = 10000. A trailing part shorter than sampleSize is dropped.
     */
    public void addSamples(final byte[] buffer, final int size) {
        synchronized (samples) {
            int count = size / sampleSize;
            for (int i = 0; i < count; i++) {
                int index = i * sampleSize;
                samples.add((short) (buffer[index + 1] << 8 | (buffer[index] & 0xFF)));
            }
        }
        // After detach the pool is shut down and execute would reject the task, so samples are
        // still stored but not drawn.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Drops the draw, not the samples, when the last draw finished less than 125ms
                // ago; the next call after the interval draws everything gathered.
                if (now - lastUpdateTime < refreshIntervalMs) {
                    return;
                }
                ArrayList<Short> buffer = new ArrayList<Short>();
                synchronized (samples) {
                    int count = samples.size();
                    if (count == 0) {
                        return;
                    }
                    // Removes the oldest samples until the count fits the width. For example,
                    // width 1000 with 15px spacing allows 66.6, so 66 samples remain.
                    while (samples.size() > getWidth() / barSpacing) {
                        samples.remove(0);
                    }
                    // Drawing works on a copy, so the list's lock is not held while the canvas is
                    // locked.
                    buffer = (ArrayList<Short>) samples.clone();
                }
                drawWave(buffer, samplePosition);
                lastUpdateTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * Bars are laid out leftwards from the newest. With n samples, sample i sits at width/2 - (n -
     * i) * barSpacing + leftMargin, so the newest is one spacing left of the vertical axis.
     */
    private void drawWave(ArrayList<Short> samples, int count) {
        int height = getHeight();
        if (amplitudeScale == 0 && height > 0) {
            amplitudeScale = (int) (20000 / height);
        }
        // Before layout the height is 0 and nothing is drawn.
        if (height <= 0) {
            return;
        }
        int v;
        int center = (int) (height / 2);
        Canvas c = getHolder().lockCanvas(new Rect(0, 0, getWidth(), height));
        // lockCanvas returns null while the surface is not ready, and the frame is then skipped.
        if (c != null) {
            wavePaint.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            c.save();
            float startx = (float) (getWidth() / 2) - samples.size()
                    * barSpacing;
            c.drawColor(backgroundColor);
            drawCenterLines(c);
            wavePaint.setStrokeWidth(waveStrokeWidth);
            for (int i = 0; i < samples.size(); i++) {
                v = samples.get(i);
                KGLog.d("Wave", String.format("t:%s", v));
                // Each sample is divided by 20 and drawn symmetrically about the middle: a sample
                // of 4000 gives a bar from center-200 to center+200 px. A negative sample gives
                // the same bar with its ends swapped.
                v = v / 20;
                float x = startx + barSpacing * i + leftMargin;
                c.drawLine(x, center - v, x, center + v, wavePaint);
            }
            if (c != null) {
                try {
                    getHolder().unlockCanvasAndPost(c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * 清空波形
     */
    public void clearWave() {

        synchronized (samples) {
            // Returns without repainting when there are no samples, so an already-empty view is
            // left as it was drawn.
            if (samples == null || samples.size() <= 0) {
                return;
            }


            samples.clear();
        }
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        Canvas c = getHolder().lockCanvas(new Rect(0, 0, getWidth(), height));
        if (c != null) {
            Paint pr = new Paint();
            // CLEAR wipes the surface first, and the background and axes are then drawn back so
            // the view shows an empty frame.
            pr.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            pr.setColor(backgroundColor);
            c.drawPaint(pr);

            pr.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            c.drawColor(backgroundColor);
            wavePaint.setStrokeWidth(waveStrokeWidth);
            drawCenterLines(c);
        }

        if (c != null) {
            try {
                getHolder().unlockCanvasAndPost(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 当某些情况需要重新绘制波形时，可调用此方法
     */
    public void redrawWave() {

        ArrayList<Short> copy;
        synchronized (samples) {
            // Redraws the current samples without waiting for new input or the refresh interval.
            if (samples == null || samples.size() <= 0) {
                return;
            }
            copy = (ArrayList<Short>) samples.clone();
        }
        drawWave(copy, samplePosition);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Paints the background and axes as soon as the surface exists, before any samples arrive.
        Canvas c = getHolder().lockCanvas(
                new Rect(0, 0, getWidth(), getHeight()));
        if (c != null) {
            wavePaint.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            c.save();
            c.drawColor(backgroundColor);
            drawCenterLines(c);
        }
        if (c != null) {
            try {
                getHolder().unlockCanvasAndPost(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes wavePaint's colour and stroke width, so callers set the stroke width back to
     * waveStrokeWidth before drawing bars.
     */
    private void drawCenterLines(Canvas c) {
        wavePaint.setColor(Color.parseColor("#48A5A0"));
        wavePaint.setStrokeWidth(centerLineWidth);
        c.drawLine(getWidth() / 2 + leftMargin, 0, getWidth() / 2 + crossOffset + leftMargin, getHeight(), wavePaint);
        c.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2 + crossOffset, wavePaint);
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A ThreadPoolExecutor cannot be restarted after shutdown, so a new pool is built when the
        // view is attached again.
        if (executor.isShutdown()) {
            executor = new ThreadPoolExecutor(10, Integer.MAX_VALUE, (long) 0,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // shutdown lets queued draw tasks finish but accepts no new ones, which is why addSamples
        // checks isShutdown.
        executor.shutdown();
        super.onDetachedFromWindow();
    }
}
