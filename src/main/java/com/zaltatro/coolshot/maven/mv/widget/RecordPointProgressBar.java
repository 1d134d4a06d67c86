/*
 * Draws a progress bar with thin vertical marker bars laid over it, one at each saved progress
 * value. addMarker saves the current progress, removeLastMarker drops the newest value and
 * setMarkers replaces the whole set. Each of these locks the marker list, changes it and then
 * posts an invalidate. onDraw then reads the list under the same lock and repaints. Markers are
 * kept in progress units, not pixels, so they keep their place on the track when the view is
 * resized.
 */
package com.zaltatro.coolshot.maven.mv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class RecordPointProgressBar extends ProgressBar {
    private float density;
    /**
     * Progress values in the order they were added; every read and write synchronizes on this
     * list.
     */
    private final List<Integer> markers;
    private final Paint paint;

    public RecordPointProgressBar(Context context) {
        this(context, null);
    }

    public RecordPointProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordPointProgressBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.markers = new ArrayList<>();
        this.paint = new Paint(1);
        this.paint.setColor(-1);
        // Pixels per dp, used to make each marker 1dp wide on any screen.
        this.density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The save count lets the padding translation below be undone exactly, so it does not
        // carry into later drawing.
        int checkPoint = canvas.save();
        canvas.translate((float) getPaddingLeft(), (float) getPaddingTop());
        int progressWidth = (getWidth() - getPaddingLeft()) - getPaddingRight();
        synchronized (this.markers) {
            // Each marker is drawn as a 1dp wide bar at its progress position
            for (Integer marker : this.markers) {
                // Maps a progress value linearly onto the padded track; e.g. a track width of
                // 400px, max 100 and a marker at 25 give x = 100 relative to the left padding.
                float x = ((((float) progressWidth) * 1.0f) * ((float) marker.intValue())) / ((float) getMax());
                canvas.drawRect(x, 0.0f, 1.0f * this.density + x, (float) getHeight(), this.paint);
            }
        }
        canvas.restoreToCount(checkPoint);
    }

    public void addMarker() {
        // The marker records whatever progress is current at the moment of the call.
        int position = getProgress();
        synchronized (this.markers) {
            this.markers.add(Integer.valueOf(position));
        }
        // postInvalidate rather than invalidate lets marker changes be made from a thread other
        // than the UI thread.
        postInvalidate();
    }

    public void removeLastMarker() {
        synchronized (this.markers) {
            int size = this.markers.size();
            if (size > 0) {
                // On an empty list nothing is removed, but the redraw is still posted.
                this.markers.remove(size - 1).intValue();
            }
        }
        postInvalidate();
    }

    public void setMarkers(List<Integer> markers) {
        synchronized (this.markers) {
            this.markers.clear();
            // The caller's values are copied in, so later changes to the passed list do not affect
            // the markers.
            this.markers.addAll(markers);
        }
        postInvalidate();
    }
}
