/*
 * Base for visualizers that turn FFT or waveform byte frames into line segments on a Canvas. The
 * public drawWave and drawFft make sure the subclass's float buffer holds at least four floats per
 * input byte, then delegate to the matching abstract render method. Buffers only grow and are
 * reused across frames.
 */
package com.dalvotix.client.community.widget.render;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.dalvotix.client.community.widget.data.FftData;
import com.dalvotix.client.community.widget.data.WaveData;

public abstract class BaseRenderer {

    protected float[] waveBuffer;
    protected float[] fftBuffer;

    public final void drawWave(Canvas canvas, WaveData data, Rect rect) {
        // Four floats is one x0,y0,x1,y1 segment per byte, so 64 bytes need 256 floats; a shorter
        // frame reuses the larger array.
        if (waveBuffer == null || waveBuffer.length < data.data.length * 4) {
            waveBuffer = new float[data.data.length * 4];
        }
        renderWave(canvas, data, rect);
    }

    public final void drawFft(Canvas canvas, FftData data, Rect rect) {
        if (fftBuffer == null || fftBuffer.length < data.data.length * 4) {
            fftBuffer = new float[data.data.length * 4];
        }
        renderFft(canvas, data, rect);
    }

    public abstract void renderWave(Canvas canvas, WaveData data, Rect targetRect);

    public abstract void renderFft(Canvas canvas, FftData data, Rect targetRect);
}
