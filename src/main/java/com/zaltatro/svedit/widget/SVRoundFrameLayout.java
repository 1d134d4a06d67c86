/*
 * Rounds chosen corners of its children by drawing them into an offscreen layer, then erasing a
 * corner wedge with a DST_OUT paint before the layer is composited back. setRoundMode and
 * setRoundLayoutRadius both call updateCorners, which turns the mode bits and the single radius
 * into four per-corner radii, so the two setters may be called in either order. A corner whose
 * radius is 0 stays square.
 */
package com.zaltatro.svedit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SVRoundFrameLayout extends FrameLayout {

    private float radius;
    private Paint clipPaint;
    private Paint layerPaint;

    /**
     * These are bit flags for sides, and a corner is rounded only when both of its sides are set.
     * So LEFT|TOP (3) rounds only the top-left, LEFT alone rounds none, and ALL (255) includes all
     * four side bits.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
        int LEFT = 1;
        int TOP = 2;
        int RIGHT = 4;
        int BOTTOM = 8;
        int NON = 0;
        int ALL = 255;
    }

    @Mode
    private int roundMode;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    public SVRoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVRoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipPaint = new Paint();
        clipPaint.setColor(Color.WHITE);
        clipPaint.setAntiAlias(true);
        clipPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes layer pixels wherever a wedge is drawn, leaving those corners
        // transparent; the white color matters only through its alpha.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        // With no transfer mode, restoring the layer composites it over the parent in the ordinary
        // way.
        layerPaint.setXfermode(null);
    }

    /**
     * 设置圆角模式 {@link Mode}
     *
     * @param roundMode roundMode
     */
    public void setRoundMode(int roundMode) {
        this.roundMode = roundMode;
        updateCorners();
        // postInvalidate only queues the redraw, so the setters can also be called off the main
        // thread.
        postInvalidate();
    }

    public void setRoundLayoutRadius(float radius) {
        this.radius = radius;
        updateCorners();
        postInvalidate();
    }

    private void updateCorners() {
        boolean left = (roundMode & Mode.LEFT) == Mode.LEFT;
        boolean top = (roundMode & Mode.TOP) == Mode.TOP;
        boolean right = (roundMode & Mode.RIGHT) == Mode.RIGHT;
        boolean bottom = (roundMode & Mode.BOTTOM) == Mode.BOTTOM;
        topLeftRadius = (left && top) ? radius : 0;
        topRightRadius = (right && top) ? radius : 0;
        bottomLeftRadius = (left && bottom) ? radius : 0;
        bottomRightRadius = (right && bottom) ? radius : 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer confines the erase to this view's own drawing; without it, DST_OUT would also
        // remove what the parent drew beneath the corners.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint,
                Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        clipTopLeft(canvas);
        clipTopRight(canvas);
        clipBottomLeft(canvas);
        clipBottomRight(canvas);

        canvas.restore();
    }

    /**
     * The wedge runs from (0,r) to the corner and on to (r,0), then follows the arc of oval
     * (0,0,2r,2r) from -90, sweeping -90, back to (0,r). With r=20, this erases the area outside a
     * quarter circle centred at (20,20).
     */
    private void clipTopLeft(Canvas canvas) {
        if (topLeftRadius > 0) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, clipPaint);
        }
    }

    /**
     * This is the same wedge mirrored: the arc starts at 0 degrees, the point (right, r), and
     * sweeps -90 to (right-r, 0).
     */
    private void clipTopRight(Canvas canvas) {
        if (topRightRadius > 0) {
            int right = getWidth();
            Path path = new Path();
            path.moveTo(right - topRightRadius, 0);
            path.lineTo(right, 0);
            path.lineTo(right, topRightRadius);
            path.arcTo(new RectF(right - topRightRadius * 2, 0, right, topRightRadius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, clipPaint);
        }
    }

    /**
     * The arc starts at 90 degrees, (r, bottom), and sweeps 90 to (0, bottom-r).
     */
    private void clipBottomLeft(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int bottom = getHeight();
            Path path = new Path();
            path.moveTo(0, bottom - bottomLeftRadius);
            path.lineTo(0, bottom);
            path.lineTo(bottomLeftRadius, bottom);
            path.arcTo(new RectF(0, bottom - bottomLeftRadius * 2, bottomLeftRadius * 2, bottom), 90, 90);
            path.close();
            canvas.drawPath(path, clipPaint);
        }
    }

    /**
     * The arc starts at 0 degrees, (right, bottom-r), and sweeps 90 to (right-r, bottom).
     */
    private void clipBottomRight(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int bottom = getHeight();
            int right = getWidth();
            Path path = new Path();
            path.moveTo(right - bottomRightRadius, bottom);
            path.lineTo(right, bottom);
            path.lineTo(right, bottom - bottomRightRadius);
            path.arcTo(new RectF(right - bottomRightRadius * 2, bottom - bottomRightRadius * 2, right, bottom), 0, 90);
            path.close();
            canvas.drawPath(path, clipPaint);
        }
    }
}
