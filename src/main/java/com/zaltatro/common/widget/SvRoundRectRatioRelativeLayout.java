/*
 * RelativeLayout that clips its children to a rounded rectangle and, when given a positive ratio,
 * sets its height to ratio times its width. The clip rectangle is updated only in the ratio branch
 * of onMeasure, so clipping happens only after a positive ratio has been measured. The corner
 * radius is given in dp and converted to pixels, with a default of 4dp.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;

public class SvRoundRectRatioRelativeLayout// 一个圆角、按比例的容器布局
        extends RelativeLayout {

    public SvRoundRectRatioRelativeLayout(Context context) {
        this(context, null);
    }

    public SvRoundRectRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvRoundRectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SvRoundRectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private RectF clipRect;
    private Path clipPath;
    private PaintFlagsDrawFilter drawFilter;

    private float cornerRadius;

    private void init(Context context) {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        cornerRadius = DeviceInfo.dipToPx(context, 4F); // 圆角等效半径
        // Measured sizes are still 0 here, so the rectangle starts empty and dispatchDraw skips
        // clipping until a ratio measure fills it in.
        clipRect = new RectF(0F, 0F, measuredWidth, measuredHeight);
        clipPath = new Path();
    }

    public void setRadius(float radius) {
        // Does not invalidate; the new radius shows on the next draw.
        cornerRadius = DeviceInfo.dipToPx(getContext(), radius);
    }

    private float ratio; // 边长比例

    public void setRatio(float ratio) {
        // Exact comparison avoids a relayout when the same ratio is set again.
        if (this.ratio == ratio) {
            return;
        }

        this.ratio = ratio;
        requestLayout();
    }

    private int measuredWidth, measuredHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured by super with the incoming specs, then the height is overridden.
        // With width 300 and ratio 0.5625, 168.75 truncates to height 168.
        if (ratio > 0F) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            measuredHeight = (int) (ratio * measuredWidth);

            // 更新框
            clipRect.set(0F, 0F, measuredWidth, measuredHeight);
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            // After the ratio is reset to 0, the last ratio-based size is fed back with the
            // original spec modes, so the view keeps that size.
            if (measuredWidth > 0 && measuredHeight > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.getMode(widthMeasureSpec));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.getMode(heightMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!clipRect.isEmpty()) {
            clipPath.reset();
            // The draw filter turns on anti-aliasing and bitmap filtering for the children's
            // drawing, smoothing the clipped edge; it is set only when clipping.
            canvas.setDrawFilter(drawFilter);
            clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
            // If clipPath throws, the error is logged and the children are drawn unclipped.
            try {
                canvas.clipPath(clipPath);
            } catch (Throwable t) {
                KGSvLog.d("SvRoundRectRatioRelativ", "catch: " + Log.getStackTraceString(t));
            }
        }

        super.dispatchDraw(canvas);
    }
}
