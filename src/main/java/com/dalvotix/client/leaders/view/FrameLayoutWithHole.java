/*
 * Masks the corners of this layout with a solid color. A display-sized off-screen bitmap is filled
 * with holeColor, and a rounded rectangle covering the measured view area is cleared out of it.
 * The bitmap is then drawn onto the view canvas in onDraw, so only the four corner wedges outside
 * the rounded rectangle keep the color. onDraw relies on initHole having created the bitmap,
 * canvas, paint and path, and on onMeasure having set rect.
 */
package com.dalvotix.client.leaders.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

import java.util.Arrays;

/**
 * 中间镂空view
 *
 */

public class FrameLayoutWithHole extends FrameLayout {
    // 镂空后剩下的 背景颜色
    private int holeColor;

    private Context mContext;
    private float density;

    private Paint paint;
    private Canvas canvas;
    private Bitmap bitmap;

    private Path path;
    private RectF rect;
    //圆角弧度
    private float cornerRadius;
    /**
     * Eight values, an x and a y radius for each corner, in the order Path.addRoundRect expects.
     * Only the attribute constructor fills them with cornerRadius; otherwise all stay 0 and the
     * cleared shape has square corners.
     */
    private float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private int measuredWidth;
    private int measuredHeight;

    public FrameLayoutWithHole(Context context) {
        super(context);
        mContext = context;
    }

    public FrameLayoutWithHole(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FrameLayoutWithHole);
        // The default is 8dp converted to pixels by DisplayUtil.dip2px, so the corners scale with
        // screen density.
        cornerRadius = a.getDimension(4, DisplayUtil.dip2px(getContext(),8));
        Arrays.fill(radii, cornerRadius);
        holeColor = a.getColor(0, Color.WHITE);
        // Must run after holeColor is read, because initHole inspects holeColor.
        initHole(null, 0);
        a.recycle();
    }

    public FrameLayoutWithHole(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public FrameLayoutWithHole(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle,defStyle2);
    }

    public FrameLayoutWithHole(Context context, int canvasColor) {
        super(context);
        mContext = context;
        holeColor = canvasColor;
        initHole(null, 0);
    }

    private void initHole(AttributeSet attrs, int defStyle) {
        setWillNotDraw(false);

        // 计算显示屏的尺寸用来实例化Bitmap
        density = mContext.getResources().getDisplayMetrics().density;
        Point point = new Point();
        point.x = mContext.getResources().getDisplayMetrics().widthPixels;
        point.y = mContext.getResources().getDisplayMetrics().heightPixels;
        // 思路：
        // 1、创建一个屏幕大小的Bitmap，
        // 2、在这个Bitmap中铺满背景色，再用CLEAR模式绘制圆角矩形将其镂空，
        // 3、将这个Bitmap绘制到当前的Canvas上即可
        if (holeColor == Color.WHITE) holeColor = Color.parseColor("");

        // ARGB_8888 keeps an alpha channel, so cleared pixels become fully transparent. The buffer
        // size follows the display, not this view.
        bitmap = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // 画笔
        paint = new Paint();
        // With the CLEAR transfer mode the destination pixels are zeroed whatever this color is.
        paint.setColor(0xFF00FF00);
        // 设置透明
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 抗锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Uses the spec sizes rather than the measured size, so under an AT_MOST spec of 500px the
        // cleared rectangle is 500px wide even if the layout measured smaller.
        rect = new RectF(0, 0, measuredWidth, measuredHeight);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制背景
        bitmap.eraseColor(0x00000000);
        this.canvas.drawColor(holeColor);

        // 绘制镂空的圆角矩形
        path.reset();
        path.addRoundRect(rect,radii, Path.Direction.CW);
        this.canvas.drawPath(path, paint);

        // 将画布绘制出来
        canvas.drawBitmap(bitmap, 0, 0, null);
    }
}
