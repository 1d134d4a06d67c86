/*
 * Renders audio visualizations into an offscreen bitmap kept across frames, then copies it onto
 * the view. On each draw while active, the latest waveform and FFT bytes are wrapped in WaveData
 * and FftData and handed to every registered renderer to draw onto the buffer canvas. A multiply
 * wash then fades older strokes, and a one-time white dim is applied when the dirty flag is set.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.community.widget.data.FftData;
import com.dalvotix.client.community.widget.data.WaveData;
import com.dalvotix.client.community.widget.render.BaseRenderer;

import java.util.HashSet;
import java.util.Set;

public class VisualizerView extends View {

    /**
     * Created on the first active draw at the canvas size and reused, so renderer output
     * accumulates across frames.
     */
    Bitmap buffer;
    Canvas bufferCanvas;

    private byte[] waveformData;
    private byte[] fftData;
    private Set<BaseRenderer> renderers;
    private Rect drawRect = new Rect();
    private Paint dimPaint = new Paint();
    private Paint blendPaint = new Paint();
    /**
     * While false, onDraw draws nothing beyond the base View.
     */
    private boolean active = false;
    /**
     * When true, the next draw applies the white dim once and clears the flag.
     */
    boolean dirty = false;

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context) {
        this(context, null, 0);
    }


    private void init() {
        waveformData = null;
        fftData = null;
        dimPaint.setColor(Color.argb(122, 255, 255, 255));
        blendPaint.setColor(Color.argb(238, 255, 255, 255));
        blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        renderers = new HashSet<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Waveform renderers run before FFT renderers, each over all registered renderers; a null
        // byte array skips its pass.
        if (!active) return;
        drawRect.set(0, 0, getWidth(), getHeight());
        if (buffer == null) {
            buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (bufferCanvas == null) {
            bufferCanvas = new Canvas(buffer);
        }
        if (waveformData != null) {
            byte[] model = waveformData;
            WaveData waveData = new WaveData(model);
            for (BaseRenderer r : renderers) {
                r.drawWave(bufferCanvas, waveData, drawRect);
            }
        }
        if (fftData != null) {
            byte[] model = fftData;
            FftData fftData = new FftData(model);
            for (BaseRenderer r : renderers) {
                r.drawFft(bufferCanvas, fftData, drawRect);
            }
        }
        // Multiplying by white at alpha 238 scales the buffer by about 238/255, roughly 93
        // percent, so each older frame fades a little more every draw.
        bufferCanvas.drawPaint(blendPaint);
        if (dirty) {
            dirty = false;
            // Default source-over white at alpha 122 covers about 48 percent of the buffer, a
            // stronger one-time wash than the per-frame fade.
            bufferCanvas.drawPaint(dimPaint);
        }
        // An identity matrix copies the buffer to the view at its origin without scaling.
        canvas.drawBitmap(buffer, new Matrix(), null);
    }

    public void bindPlayer(SingMediaPlayer player) {
    }

    public void reset() {
    }

    public void addRenderer(BaseRenderer renderer) {
    }
}
