/*
 * Draws one vertical rounded bar. On each onDraw it takes a height ratio from heightList, paints
 * the bar centered horizontally, and schedules its own next redraw after intervalTime
 * milliseconds. Nothing is drawn until both setHeightList and setIsMusicPlayPage(true) have been
 * called, and from then on the redraw loop keeps itself running. With showAnimation set, a private
 * index steps through the list and wraps, so successive frames follow the list's order; otherwise
 * the first entry is drawn every time. The bar color starts from a SkinManager value and setColor
 * replaces it for the next frame.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class RectAnimationChildView extends ImageView {

    private int viewWidth;      // 自定义View的宽度
    /**
     * Bar thickness in pixels, from ToolUtils.dip2px for 1.5; calling getContext() here works
     * because field initializers run after the View super constructor has stored the context.
     */
    private int barWidth = ToolUtils.dip2px(getContext(), 1.5f); // 竖线的宽度
    private LinearGradient gradient;
    private Paint fillPaint;
    private Paint strokePaint;
    private int viewHeight;// 自定义View的高度
    private int scale = 1;

    private int[] colors;
    private boolean showAnimation;  // 是否显示动画
    private boolean musicPlayPage;  // 是否在播放页面使用
    /**
     * Position of the next heightList entry to draw; it persists across frames and only advances
     * while showAnimation is true.
     */
    private int index = 0;  // 用于控制 元素索引
    /**
     * Delay in milliseconds passed to postInvalidateDelayed after each frame; at the default 0 the
     * next redraw is requested without delay.
     */
    private long intervalTime;
    private int color;
    /**
     * Height ratios, each turned into pixels by scaleHeight; the list is kept by reference as the
     * owner passed it, and it must hold at least one entry once drawing starts.
     */
    private ArrayList<Float> heightList;
    private RectF barRect;

    public RectAnimationChildView(Context context) {
        super(context);
        color = SkinManager.getInstance().getInteger(R.color.b_color_t4);
        initPaints();
    }

    public RectAnimationChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = SkinManager.getInstance().getInteger(R.color.b_color_t4);
        initPaints();
    }

    public RectAnimationChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = SkinManager.getInstance().getInteger(R.color.b_color_t4);
        initPaints();
    }


    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setShowanimation(boolean showanimation) {
        this.showAnimation = showanimation;
    }

    public void setIsMusicPlayPage(boolean isMusicPlayPage) {
        this.musicPlayPage = isMusicPlayPage;
    }

    public boolean isMusicPlayPage() {
        return musicPlayPage;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Takes the size from each MeasureSpec as it is, whatever the mode, so the size the parent
     * offers becomes the measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize;
        int height = heightSize;
        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no list there is nothing to draw, and because the redraw is only posted further
        // down, no redraw loop starts from here.
        if (heightList == null) return;
        if (isMusicPlayPage()) { /**播放页面打开 需要显示的控件*/
            viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // The whole inner width is one slot, so leftOffset centers the bar: with a 20 px inner
            // width and a 4 px bar, the bar starts at x 8.
            int barStep = viewWidth;
            int leftOffset = (barStep - barWidth) / 2;
            // Both gradient stops use the same color, so the bar fills with one solid color.
            colors = new int[]{color, color};
            int startY = viewHeight;
            int size = heightList.size();

            if (showAnimation) {
                // Wraps before reading, so with a 20-entry list the frames use indexes 0 through
                // 19 and then start again at 0.
                if (index == size) index = 0;
                float ratio = heightList.get(index);
                int left = leftOffset;
                gradient = new LinearGradient(0, viewHeight * 3 / 10, barWidth, scaleHeight(ratio) + viewHeight * 3 / 10, colors, new float[]{0.5f, 0.9f}, LinearGradient.TileMode.CLAMP);
                fillPaint.setShader(gradient);
                // The bar's bottom sits 3/10 of the inner height above the bottom edge and its top
                // scaleHeight above that: with viewHeight 100 and ratio 0.5 the rect spans y 50 to
                // 70.
                barRect = new RectF(left,
                        startY - scaleHeight(ratio) - viewHeight * 3 / 10, left + barWidth, startY - viewHeight * 3 / 10);
                canvas.drawRoundRect(barRect, 5.0f, 5.0f, fillPaint);
                index++;
            } else {

                // Without animation the frame stays on the first ratio, but the redraw below is
                // still posted on every frame.
                float ratio = heightList.get(0);
                int left = leftOffset;
                gradient = new LinearGradient(0, viewHeight * 3 / 10, barWidth, scaleHeight(ratio) + viewHeight * 3 / 10, colors, new float[]{0.5f, 0.9f}, LinearGradient.TileMode.CLAMP);
                fillPaint.setShader(gradient);
                RectF rectF = new RectF(left,
                        startY - scaleHeight(ratio) - viewHeight * 3 / 10, left + barWidth, startY - viewHeight * 3 / 10);
                canvas.drawRoundRect(rectF, 5.0f, 5.0f, fillPaint);
            }

            canvas.save();
            // Posting the next invalidate from inside onDraw is what keeps the bar moving; each
            // frame schedules one more for as long as musicPlayPage stays true.
            postInvalidateDelayed(intervalTime);
        }
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    /**
     * Converts a ratio to pixels as 2/5 of the inner height, truncated: with viewHeight 100 and
     * ratio 0.85 it gives 34.
     */
    private int scaleHeight(float ratio) {
        return (int) (viewHeight * ratio * 2f / 5);
    }

    public ArrayList<Float> getHeightList() {
        return heightList;
    }

    /**
     * Takes effect on the next frame; index is not reset here.
     */
    public void setHeightList(ArrayList<Float> heightList) {
        this.heightList = heightList;
    }
}
