/*
 * Draws a tap-to-focus marker over the record preview. bindFilterLayout puts a touch listener on
 * another view. That listener feeds every event to a GestureDetector and then to the view itself.
 * A single tap builds a square around the tap point; if the callback returns true, showFocus
 * stores the square, redraws and schedules hideRunnable to clear it after SHOW_MS. onDraw paints
 * the square only while showing is set, and detaching the view drops any pending hide.
 */
package com.zaltatro.record.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tap-to-focus on the record preview: a tap on the bound filter layout asks the callback to focus
 * there and, when it accepts, draws a focus square around the point for a moment.
 */
public class SvFocusingEfficiencyView extends View {

    public interface FocusCallback {
        /**
         * Only a true return leads to the square being drawn; rect is the square around the tap in
         * the filter layout's pixels and pointF the exact tap point.
         */
        boolean onFocus(Rect rect, PointF pointF);
    }

    private static final long SHOW_MS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect focusRect = new Rect();
    private boolean showing;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showing = false;
            invalidate();
        }
    };

    public SvFocusingEfficiencyView(Context context) {
        this(context, null);
    }

    public SvFocusingEfficiencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The stroke is 2 dp, e.g. 4 px on a screen of density 2.0.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Taps on the layout reach the callback; every event still goes to the layout's own
     * onTouchEvent, so its filter swipes keep working.
     */
    public void bindFilterLayout(View filterLayout, final FocusCallback callback) {
        if (filterLayout == null) {
            return;
        }
        final GestureDetector tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // half is 40 dp, so the square is 80 dp wide; at density 3.0 a tap at (500, 800)
                // gives Rect(380, 680, 620, 920).
                int half = (int) (40 * getResources().getDisplayMetrics().density);
                int x = (int) e.getX();
                int y = (int) e.getY();
                Rect rect = new Rect(x - half, y - half, x + half, y + half);
                if (callback != null && callback.onFocus(rect, new PointF(e.getX(), e.getY()))) {
                    showFocus(rect);
                }
                return true;
            }
        });
        filterLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapDetector.onTouchEvent(event);
                // The event is passed on by hand because returning true below stops the platform
                // from calling the layout's own onTouchEvent.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    private void showFocus(Rect rect) {
        focusRect.set(rect);
        showing = true;
        // Removing the pending hide first restarts the timer, so a second tap within SHOW_MS keeps
        // the square up for a full SHOW_MS from the new tap.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_MS);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) {
            canvas.drawRect(focusRect, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending hide so it does not run after the view has left its window.
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
