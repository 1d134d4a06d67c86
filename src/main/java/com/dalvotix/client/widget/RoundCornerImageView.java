/*
 * Clips an ImageView's drawing to a rounded rectangle whose four corners can each have their own
 * radius. initAttributes reads the radii from XML at construction, onLayout caches the view size,
 * and onDraw builds a clip path from those values before ImageView draws, so the image appears
 * only inside the rounded shape.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvotix.client.R;

/**
 * 圆角矩形图片
 */
public class RoundCornerImageView extends ImageView {

    private float width, height;    // 图片的宽，高

    /**
     * Zero doubles as "not set": any corner read as this value falls back to radius in
     * initAttributes.
     */
    private int defaultRadius = 0;  // 默认圆角大小
    private int radius;
    private int leftTopRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int leftBottomRadius;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public RoundCornerImageView(Context context) {
        this(context, null);
        initAttributes(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttributes(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * 初始化
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Canvas.clipPath is not supported on hardware-accelerated canvases before API 18, so
        // older devices draw this view in software.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);    // 关闭硬件加速
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        // Attributes are read by raw index into the styleable array, so the attribute order
        // declared for RoundCornerImageView decides which corner each index fills.
        radius = typedArray.getDimensionPixelOffset(2, defaultRadius);
        leftTopRadius = typedArray.getDimensionPixelOffset(1, defaultRadius);
        rightTopRadius = typedArray.getDimensionPixelOffset(4, defaultRadius);
        rightBottomRadius = typedArray.getDimensionPixelOffset(3, defaultRadius);
        leftBottomRadius = typedArray.getDimensionPixelOffset(0, defaultRadius);
        // A corner reading 0 takes the shared radius: radius 8 with no corner attributes gives all
        // four corners 8, and a corner explicitly set to 0 also becomes 8.
        if (defaultRadius == leftTopRadius) leftTopRadius = radius;
        if (defaultRadius == rightTopRadius) rightTopRadius = radius;
        if (defaultRadius == rightBottomRadius) rightBottomRadius = radius;
        if (defaultRadius == leftBottomRadius) leftBottomRadius = radius;
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached as floats for the path math in onDraw; before the first layout both are 0.
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is applied only when the larger left and right corners fit across the width and
        // the larger top and bottom corners fit in the height. Example: width 100, left corners 10
        // and 20, right corners 30 and 5 gives 20 + 30 = 50, which fits.
        int leftTopAndRight = Math.max(leftTopRadius, leftBottomRadius) + Math.max(rightTopRadius, rightBottomRadius);
        int leftTopAndBottom = Math.max(leftTopRadius, rightTopRadius) + Math.max(leftBottomRadius, rightBottomRadius);
        if (width >= leftTopAndRight && height > leftTopAndBottom) {
            Path path = new Path();
            // Each corner is a quadratic curve whose control point is the view's own corner,
            // joining straight edges that stop one radius short of it.
            path.moveTo(leftTopRadius, 0);
            path.lineTo(width - rightTopRadius, 0);
            path.quadTo(width, 0, width, rightTopRadius);
            path.lineTo(width, height - rightBottomRadius);
            path.quadTo(width, height, width - rightBottomRadius, height);
            path.lineTo(leftBottomRadius, height);
            path.quadTo(0, height, 0, height - leftBottomRadius);
            path.lineTo(0, leftTopRadius);
            path.quadTo(0, 0, leftTopRadius, 0);
            // Clipping before super.onDraw means the image ImageView draws is cut to the path.
            canvas.clipPath(path, Region.Op.INTERSECT);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
        super.onDraw(canvas);
    }

    /**
     * 设置圆角大小
     */
    public void setRadius(int _radius) {
        radius = _radius;
    }

    /**
     * 设置圆角大小
     */
    public void setLeftTopRadius(int _leftTopRadius) {
        leftTopRadius = _leftTopRadius;
    }

    /**
     * 设置圆角大小
     */
    public void setRightTopRadius(int _rightTopRadius) {
        rightTopRadius = _rightTopRadius;
    }

    /**
     * 设置圆角大小
     */
    public void setRightBottomRadius(int _rightBottomRadius) {
        rightBottomRadius = _rightBottomRadius;
    }

    /**
     * 设置圆角大小
     */
    public void setLeftBottomRadius(int _leftBottomRadius) {
        leftBottomRadius = _leftBottomRadius;
    }

}
