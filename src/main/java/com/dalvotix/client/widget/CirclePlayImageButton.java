/*
 * Draws a filled disk in a configurable colour over the button's image on every draw, with a
 * larger translucent white disk behind it while pressed. The colour starts from a resource in
 * initColor, and setColor replaces it. onTouchEvent tracks the pressed flag and requests a redraw
 * for each event.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.dalvotix.client.R;

public class CirclePlayImageButton extends ImageButton {
    /**
     * 按下时透明的圈
     */
    public static int circleAlpha = 30;
    int touchX;
    int touchY;
    private boolean pressed = false;
    int radius = 0;

    /**
     * Unlike the other paints, this one is a field reused across draws, taking the current color
     * field each time.
     */
    Paint colorPaint = new Paint();

    public CirclePlayImageButton(Context context) {
        super(context);
        initColor();
    }

    public CirclePlayImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColor();
    }

    private int color;

    private void initColor() {
        color = ResourcesCompat.getColor(getResources(), R.color.b_color_c8, null);
    }

    /**
     * Only the field changes here; the new colour is applied when onDraw next runs.
     */
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        canvas.drawColor(Color.TRANSPARENT);
        //圈
        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAlpha(circleAlpha);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        Paint innerColorPaint = new Paint();
        innerColorPaint.setColor(this.getContext().getResources().getColor(R.color.white));
        innerColorPaint.setStyle(Paint.Style.FILL);
        innerColorPaint.setAntiAlias(true);

        colorPaint.setColor(color);
        colorPaint.setStyle(Paint.Style.FILL);
        colorPaint.setAntiAlias(true);

        // The radius is half the shorter side: a 100 by 60 button gives 30.
        if (width > height) {
            radius = height / 2;
        } else {
            radius = width / 2;
        }
        // The white disk is drawn first, 10 px inside that radius, and the coloured one on top at
        // 15 px inside, so only a 5 px white band shows. At 80 by 80 the radii are 30 and 25.
        if (pressed) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius - 10, circlePaint);
        }
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius - 15, colorPaint);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            pressed = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        }
        // Every action, including ones that leave the flag unchanged, requests a redraw.
        invalidate();

        return super.onTouchEvent(event);
    }
}
