/*
 * Draws a translucent white disk over the button's image while a finger is down on it.
 * onTouchEvent sets or clears the pressed flag and requests a redraw, and onDraw paints the disk
 * only while the flag is set.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class CircleBackClickImageButton extends ImageButton {
    /**
     * 按下时透明的圈
     */
    public static int circleAlpha = 30;
    int touchX;
    int touchY;
    private boolean pressed = false;
    int radius = 0;

    public CircleBackClickImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The disk is painted after super.onDraw, so it lies on top of the image.
        if (pressed) {
            int width = this.getWidth();
            int height = this.getHeight();
            canvas.drawColor(Color.TRANSPARENT);
            //圈
            Paint circlePaint = new Paint();
            circlePaint.setColor(Color.WHITE);
            // circleAlpha is a static field, so one assignment changes the alpha for every
            // instance of this class.
            circlePaint.setAlpha(circleAlpha);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setAntiAlias(true);

            // The radius is half the shorter side, and the disk is drawn 10 px smaller. A 100 by
            // 60 button gets radius 30 and a disk of radius 20 at the centre.
            if (width > height) {
                radius = height / 2;
            } else {
                radius = width / 2;
            }
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius - 10, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        // Set on down and move, cleared on up or cancel. The event still goes to super so normal click
        // handling runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            pressed = true;
            invalidate();
        }
        // Only these exact action values change the flag; any other action leaves it as it was.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            invalidate();
        }
        return super.onTouchEvent(event);
    }
}
