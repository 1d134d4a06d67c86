/*
 * Draws a horizontal row of equal-sized dots, one per entry of a state array, where an entry equal
 * to 1 is painted with strokePaint and every other value with fillPaint. Callers supply the states
 * either as a raw array through setCirclePoints or as a one-hot array built by selectCircle, and
 * both trigger a redraw. The dot radius is taken from the measured height minus vertical padding,
 * the gap between dots is a fixed 10dp, and the row is either centred or pushed to the right edge.
 */
package com.dalvotix.client.live.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.dalvotix.client.util.ToolUtils;

/**
 * @desc live的小圆点指示器
 */
public class CircleIndicator extends View {

    /**
     * Both paints are used with their default fill style, so each dot is a solid disc whose colour
     * comes from whichever paint its state selects.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 3dp but is overwritten on every measure pass, so the drawn size always follows the
     * view's height.
     */
    private float radius;
    private int spacing;

    /**
     * One entry per dot; null or empty means nothing is drawn.
     */
    private int[] pointStates;
    /**
     * Only Gravity.RIGHT changes placement; any other value, including the default 0, centres the
     * row.
     */
    private int drawGravity;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = context.getResources();
        final DisplayMetrics metrics = res.getDisplayMetrics();
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, metrics);
        // Gap between the edges of neighbouring dots, stored truncated to whole pixels.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, metrics);

        strokePaint.setColor(0xff50b100);
        fillPaint.setColor(0x8050b100);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        // Redraws at once because onDraw reads the paint directly.
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;

        // Without an exact height the view asks for just one dot's diameter plus padding; the
        // width is always taken from the spec as given.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec) + getPaddingBottom() + getPaddingTop();
        } else {
            height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom());
        }
        // The subtraction is all-integer, so an odd inner height rounds down, e.g. an inner height
        // of 7 gives a radius of 3.
        radius = (height - getPaddingTop() - getPaddingBottom()) / 2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pointStates == null || pointStates.length == 0) {
            return;
        }

        int pointCount = pointStates.length;
        // Total row width is every diameter plus a gap between each pair, e.g. radius 6, spacing
        // 20 and 3 dots give 36 + 40 = 76.
        int indicatorWidth = (int) (radius * 2 * pointCount + (pointCount - 1)
                * spacing);
        // x is the centre of the first dot; with a 200px view the example row gives 100 - 38 + 6 =
        // 68, so the dots sit at 68, 100 and 132 and the row spans 62 to 138.
        int x = (int) (getWidth() / 2 - indicatorWidth / 2 + radius);
        int y = getHeight() / 2;
        if (drawGravity == Gravity.RIGHT) {
            // Right-aligned rows end 4dp short of the view's right edge.
            x = (int) (getWidth() - indicatorWidth - ToolUtils.dip2px(getContext(), 4) + radius);
        }
        Paint p;
        for (int i = 0; i < pointCount; i++) {
            p = pointStates[i] == 1 ? strokePaint : fillPaint;
            canvas.drawCircle(x, y, radius, p);
            // Advance by one diameter plus one gap to reach the next centre.
            x = (int) (x + radius * 2 + spacing);
        }

    }

    /**
     * 设置选中的circle
     * @param pointCount 总数
     * @param actPointIndex 选中的index
     */
    public void selectCircle(int pointCount, int actPointIndex) {

        // A negative count throws when allocating the array; an index outside 0..pointCount-1
        // leaves every dot unselected.
        int[] ps = new int[pointCount];
        for (int i = 0; i < pointCount; i++) {
            ps[i] = i == actPointIndex ? 1 : 0;
        }

        pointStates = ps;

        invalidate();
    }


    public void setCirclePoints(int[] points) {
        // The array is kept by reference, so later writes into the caller's array appear on the
        // next redraw.
        pointStates = points;
        invalidate();
    }

    public void setDrawGraVity(int graVity) {
        // Takes effect only at the next redraw, since nothing here invalidates the view.
        this.drawGravity = graVity;
    }
}
