/*
 * Animates rings spreading from the view's centre, driven by onDraw itself. Each draw may add a
 * ring, then grows and fades every ring, and schedules the next draw while animating or while
 * rings remain. startAnimation and stopAnimation only flip the flag and invalidate.
 * setMaxAmplitude stores a 0..1 level that is read when the next ring is born.
 */
package com.dalvotix.client.arranger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Rings that spread out from the centre while recording: startAnimation starts them, each new
 * ring's size follows the last microphone amplitude given to setMaxAmplitude, and stopAnimation
 * clears them.
 */
public class DiffuseView extends View {

    private static final int FRAME_MS = 16;
    private static final int RING_EVERY_MS = 400;
    private static final float MAX_AMPLITUDE = 32767f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<float[]> rings = new ArrayList<>();
    private boolean animating;
    private float amplitude;
    private long lastRing;

    public DiffuseView(Context context) {
        this(context, null);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiffuseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF5A5F);
    }

    public void setMaxAmplitude(int amplitude) {
        // Scales a 16-bit peak to 0..1; 16384 gives about 0.5.
        this.amplitude = Math.max(0f, Math.min(1f, amplitude / MAX_AMPLITUDE));
    }

    public void startAnimation() {
        if (animating) return;
        animating = true;
        // Zero makes the first onDraw after starting add a ring at once.
        lastRing = 0;
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
        // Emptying the list ends the redraw loop on the next draw, since neither condition at the
        // end of onDraw then holds.
        rings.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        if (maxRadius <= 0) return;
        long now = System.currentTimeMillis();
        if (animating && now - lastRing >= RING_EVERY_MS) {
            // A ring is {radius, limit}: louder input lets it spread further.
            rings.add(new float[]{maxRadius * 0.4f, maxRadius * (0.6f + 0.4f * amplitude)});
            lastRing = now;
        }
        // Rings grow by a sixtieth of the maximum radius per drawn frame. At radius 100 and
        // amplitude 0.5, a ring goes from 40 to its limit of 80 in 24 frames, about 0.4 s at 16 ms
        // each.
        float step = maxRadius / 60f;
        Iterator<float[]> it = rings.iterator();
        while (it.hasNext()) {
            float[] ring = it.next();
            ring[0] += step;
            if (ring[0] >= ring[1]) {
                it.remove();
                continue;
            }
            // Opacity falls linearly to zero at the limit: radius 40 of limit 80 gives alpha 60.
            paint.setAlpha((int) (120 * (1 - ring[0] / ring[1])));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, ring[0], paint);
        }
        if (animating || !rings.isEmpty()) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
