/*
 * Draws an FFT frame as vertical bars whose length follows each sampled bin's decibel level. It
 * reads byte pairs as real and imaginary parts and writes one segment per pair into fftBuffer.
 * Waveform frames are accepted but draw nothing.
 */
package com.dalvotix.client.community.widget.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.community.widget.data.FftData;
import com.dalvotix.client.community.widget.data.WaveData;

public class WaveLineRenderer extends BaseRenderer {

    private Paint paint;
    private int divisions;
    private boolean inverted;

    /**
     * The divisions value sets both the byte stride between sampled pairs and the bar spacing;
     * inverted hangs bars from the top instead of raising them from the bottom.
     */
    public WaveLineRenderer(int divisions, Paint paint, boolean inverted) {
        this.divisions = divisions;
        this.paint = paint;
        this.inverted = inverted;
    }

    @Override
    public void renderFft(Canvas canvas, FftData data, Rect targetRect) {
        KGLog.d("Renderer", "onRender:" + data.data.length + "     mDivisions:" + divisions);
        // Reads one byte pair every "divisions" bytes. A divisions value of 0 throws
        // ArithmeticException; a trailing byte without a partner is skipped.
        int i;
        for (i = 0; i < data.data.length / divisions && divisions * i + 1 < data.data.length; i++) {
            // Bars start at canvas x 0 with spacing divisions * 4, so divisions 2 puts bars at x
            // 0, 8, 16; only targetRect's height is used, not its offsets.
            fftBuffer[4 * i] = divisions * 4 * i;
            fftBuffer[4 * i + 2] = divisions * 4 * i;
            byte rfk = data.data[divisions * i];
            byte ifk = data.data[divisions * i + 1];
            // Squared magnitude: rfk 10 and ifk 0 give 100, so dbValue is 20 and the bar is 20 * 2
            // - 10 = 30 pixels long.
            float magnitude = (rfk * rfk + ifk * ifk);
            int dbValue = (int) (10 * Math.log10(magnitude));
            if (inverted) {
                fftBuffer[4 * i + 1] = 0;
                fftBuffer[4 * i + 3] = (dbValue * 2 - 10);
            } else {
                fftBuffer[4 * i + 1] = targetRect.height();
                fftBuffer[4 * i + 3] = targetRect.height() - (dbValue * 2 - 10);
            }

        }
        // Draws only the segments filled in this frame; 4 * i floats make i lines.
        canvas.drawLines(fftBuffer, 0, 4 * i, paint);
    }

    @Override
    public void renderWave(Canvas canvas, WaveData data, Rect targetRect) {

    }
}
